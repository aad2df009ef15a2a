/*
 * Maps the shockwave effect to its geometry, texture and animation files in the "determinant"
 * namespace. ShockWaveLayer owns one instance and, on each frame it draws, asks it for the texture
 * and the baked geometry of the expanding wave.
 */
package com.example.examplemod.client.fx.model;

import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ShockWaveModel extends GeoModel<DeathRefusalVfxEntity> {

    @Override
    public ResourceLocation getModelResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant", "geo/entity/shockwave.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant", "textures/entity/deathrefusal/shockwave.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant", "animations/entity/shockwave.animation.json");
    }
}
