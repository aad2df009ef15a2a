// Stand-in for Photon: plain replacement so the mod runs without the library.
package com.lowdragmc.photon.client.fx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Looks effects up by location; each location gives one FX, made on first request. */
public final class FXHelper {
    private static final Map<ResourceLocation, FX> CACHE = new HashMap<>();

    private FXHelper() {
    }

    public static FX getFX(ResourceLocation location) {
        return CACHE.computeIfAbsent(location, FX::new);
    }
}
