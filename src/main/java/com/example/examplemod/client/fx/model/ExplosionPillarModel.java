/*
 * Maps the explosion pillar to its geometry, texture and animation files under "determinant", and
 * builds each location anew on every call. ExplosionPillarLayer holds a nested model with the same
 * three paths, so renaming an asset means updating both.
 */
package com.example.examplemod.client.fx.model;

import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ExplosionPillarModel extends GeoModel<DeathRefusalVfxEntity> {

    @Override
    public ResourceLocation getModelResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant", "geo/entity/explosionpillar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant", "textures/entity/deathrefusal/explosionpillar.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant", "animations/entity/explosionpillar.animation.json");
    }
}
