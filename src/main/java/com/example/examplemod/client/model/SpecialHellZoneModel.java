/*
 * Gives GeckoLib the geometry, texture and animation for the hell zone entity. The same three
 * cached locations are returned for every instance.
 */
package com.example.examplemod.client.model;

import com.example.examplemod.entity.SpecialHellZoneEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SpecialHellZoneModel extends GeoModel<SpecialHellZoneEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("determinant", "geo/special_hell_zone.geo.json");

    /**
     * The texture is read from the particle folder rather than entity textures, so renaming or
     * moving that particle image also affects this model.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("determinant", "textures/particle/hell_circle_r3.png");

    private static final ResourceLocation ANIM =
            new ResourceLocation("determinant", "animations/special_hell_zone.animation.json");

    @Override
    public ResourceLocation getModelResource(SpecialHellZoneEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SpecialHellZoneEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SpecialHellZoneEntity animatable) {
        return ANIM;
    }
}
