/*
 * Gives GeckoLib the geometry and texture paths for the void ring entity and reports no animation
 * resource.
 */
package com.example.examplemod.client.model;

import com.example.examplemod.entity.VoidRingEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidRingModel extends GeoModel<VoidRingEntity> {

    @Override
    public ResourceLocation getModelResource(VoidRingEntity animatable) {
        // Both paths are rebuilt on each call and never vary by entity.
        return new ResourceLocation("determinant", "geo/void_ring.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VoidRingEntity animatable) {
        return new ResourceLocation("determinant", "textures/entity/void_ring.png");
    }

    /**
     * アニメーションは使わないので null
     */
    @Override
    public ResourceLocation getAnimationResource(VoidRingEntity animatable) {
        return null;
    }
}
