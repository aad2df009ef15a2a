// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.cache.object;

import net.minecraft.resources.ResourceLocation;

/** A model ready to draw; the stand-in keeps only the location of its geo file. */
public final class BakedGeoModel {
    private final ResourceLocation location;

    public BakedGeoModel(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "BakedGeoModel[" + location + "]";
    }
}
