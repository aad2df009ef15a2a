// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Names the geo, texture and animation files of an animatable; baked models are kept by file. A
 * geo or animation file that is not in the resources fails, as in the library.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final Map<ResourceLocation, BakedGeoModel> baked = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked model for a geo file, made on first request and kept after. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return baked.computeIfAbsent(location, found -> new BakedGeoModel(standinFound(found, "Unable to find model")));
    }

    /** Plain host step: the animatable's animation file is read (it must be in the resources). */
    public void standinReadAnimation(T animatable) {
        standinFound(getAnimationResource(animatable), "Unable to find animation");
    }

    private static ResourceLocation standinFound(ResourceLocation location, String failure) {
        // The id prints as "namespace:path"; its file is assets/namespace/path on the class path.
        if (location == null || GeoModel.class.getClassLoader().getResource("assets/" + location.toString().replace(':', '/')) == null) {
            throw new IllegalStateException(location + ": " + failure);
        }
        return location;
    }
}
