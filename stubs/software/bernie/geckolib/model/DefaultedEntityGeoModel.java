// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * An entity model whose files follow from one id: for ns:name, geo/entity/name.geo.json,
 * textures/entity/name.png and animations/entity/name.animation.json.
 */
public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath) {
        // The id prints as "namespace:path".
        String id = assetSubpath.toString();
        String ns = id.substring(0, id.indexOf(':'));
        String path = assetSubpath.m_135815_();
        this.model = new ResourceLocation(ns, "geo/entity/" + path + ".geo.json");
        this.texture = new ResourceLocation(ns, "textures/entity/" + path + ".png");
        this.animation = new ResourceLocation(ns, "animations/entity/" + path + ".animation.json");
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animation;
    }
}
