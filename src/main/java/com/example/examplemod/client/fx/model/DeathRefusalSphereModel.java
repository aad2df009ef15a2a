/*
 * Supplies GeckoLib with the sphere geometry and texture of the death-refusal effect under the
 * "determinant" namespace. DeathRefusalVfxRenderer uses it as its base model, and the pillar,
 * spike, dust and shockwave layers draw on top of it.
 */
package com.example.examplemod.client.fx.model;

import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DeathRefusalSphereModel extends GeoModel<DeathRefusalVfxEntity> {

    @Override
    public ResourceLocation getModelResource(DeathRefusalVfxEntity animatable) {
        // A new location is built on each call, and its path is resolved under the namespace's
        // assets folder.
        return new ResourceLocation("determinant", "geo/entity/deathrefusalexplosion.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DeathRefusalVfxEntity animatable) {
        return new ResourceLocation("determinant", "textures/entity/deathrefusal/deathrefusalexplosion.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DeathRefusalVfxEntity animatable) {
        // Sphere isn't animated
        return null;
    }
}
