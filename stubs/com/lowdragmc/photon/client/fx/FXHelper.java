// Stand-in for Photon: plain replacement so the mod runs without the library.
package com.lowdragmc.photon.client.fx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Looks effects up by location: ns:path is the file assets/ns/fx/path.fx in the resources. Each
 * found location gives one FX, made on first request; a location with no file gives null.
 */
public final class FXHelper {
    private static final Map<ResourceLocation, FX> CACHE = new HashMap<>();

    private FXHelper() {
    }

    public static FX getFX(ResourceLocation location) {
        // The id prints as "namespace:path". A null from the lookup leaves the cache unchanged.
        return CACHE.computeIfAbsent(location, found -> FXHelper.class.getClassLoader()
                .getResource("assets/" + found.toString().replace(":", "/fx/") + ".fx") == null ? null : new FX(found));
    }
}
