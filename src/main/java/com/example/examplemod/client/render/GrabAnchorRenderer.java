/*
 * Renderer for the grab anchor entity that adds no drawing of its own beyond the base
 * EntityRenderer. It zeroes f_114477_ at construction and reports the vanilla white misc texture
 * for every entity.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.GrabAnchorEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class GrabAnchorRenderer extends EntityRenderer<GrabAnchorEntity> {

    public GrabAnchorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(GrabAnchorEntity entity) {
        return new ResourceLocation("minecraft", "textures/misc/white.png");
    }
}
