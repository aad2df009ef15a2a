/*
 * Adds no drawing beyond the base EntityRenderer, since the draw method is not overridden. Only
 * the texture and the zeroed f_114477_ differ from the defaults.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.RiftSeamEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * RiftSeamEntity のマーカー表示（白テクスチャのみ、影なし）。
 */
public class RiftSeamRenderer extends EntityRenderer<RiftSeamEntity> {

    public RiftSeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    /**
     * A new location is built on each call, and every rift seam gets the same one.
     */
    @Override
    public ResourceLocation m_5478_(RiftSeamEntity entity) {
        // 白テクスチャで出す
        return new ResourceLocation("minecraft", "textures/misc/white.png");
    }

}
