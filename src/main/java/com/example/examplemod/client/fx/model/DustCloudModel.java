/*
 * Gives GeckoLib the dust cloud geometry and texture, picking one of two variants with a flag
 * fixed at construction, plus one animation that both variants share. DustCloudLayer builds the
 * same paths in its nested model, so a path change has to be made in both places.
 */
package com.example.examplemod.client.fx.model;

import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DustCloudModel extends GeoModel<DeathRefusalVfxEntity> {

    /**
     * Set once per instance: true selects the files with the 2 suffix, false the base ones.
     */
    private final boolean variant2;

    public DustCloudModel(boolean variant2) {
        this.variant2 = variant2;
    }

    @Override
    public ResourceLocation getModelResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant",
                variant2 ? "geo/entity/dustcloud2.geo.json" : "geo/entity/dustcloud.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant",
                variant2 ? "textures/entity/deathrefusal/dustcloud2.png" : "textures/entity/deathrefusal/dustcloud.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DeathRefusalVfxEntity animatable) {
        // Both variants share this one animation file.
        return new ResourceLocation("determinant", "animations/entity/dustcloud.animation.json");
    }
}
