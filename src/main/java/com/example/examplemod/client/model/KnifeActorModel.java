/*
 * Points GeckoLib's defaulted entity model at the knife_actor resources in the determinant
 * namespace. The texture is overridden with an explicit path under textures/entity.
 */
package com.example.examplemod.client.model;

import com.example.examplemod.entity.KnifeActorEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class KnifeActorModel extends DefaultedEntityGeoModel<KnifeActorEntity> {
    public KnifeActorModel() {
        super(new ResourceLocation("determinant", "knife_actor"));
    }

    @Override
    public ResourceLocation getTextureResource(KnifeActorEntity animatable) {
        return new ResourceLocation("determinant", "textures/entity/knife_actor.png");
    }
}
