// Stand-in for Photon: plain replacement so the mod runs without the library.
package com.lowdragmc.photon.client.fx;

import net.minecraft.resources.ResourceLocation;

/** An authored effect, known by its location. */
public class FX {
    public final ResourceLocation location;

    public FX(ResourceLocation location) {
        this.location = location;
    }
}
