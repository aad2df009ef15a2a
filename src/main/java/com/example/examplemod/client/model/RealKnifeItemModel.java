/*
 * Gives GeckoLib fixed geometry, texture and animation paths for the real knife item. Every
 * RealKnifeItem gets the same three locations, built anew on each call.
 */
package com.example.examplemod.client.model;

import com.example.examplemod.common.item.RealKnifeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class RealKnifeItemModel extends GeoModel<RealKnifeItem> {
    @Override
    public ResourceLocation getModelResource(RealKnifeItem animatable) {
        return new ResourceLocation("determinant", "geo/real_knife.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RealKnifeItem animatable) {
        return new ResourceLocation("determinant", "textures/item/real_knife.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RealKnifeItem animatable) {
        return new ResourceLocation("determinant", "animations/real_knife.animation.json");
    }
}
