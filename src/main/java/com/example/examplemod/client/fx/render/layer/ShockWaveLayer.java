/*
 * Draws the shockwave model only while the entity reports an active shockwave, and uses its
 * progress to grow and fade it. The progress is eased so the wave expands fast at first, mapped to
 * a target size, and then divided by the entity's own scale, because the renderer has already
 * applied that scale to the pose. The wave is drawn with green and blue multiplied by zero,
 * leaving it red, and with alpha falling linearly as progress rises.
 */
package com.example.examplemod.client.fx.render.layer;

import com.example.examplemod.client.fx.model.ShockWaveModel;
import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Renders the shockwave model scaled up independently and fading out.
 */
public class ShockWaveLayer extends GeoRenderLayer<DeathRefusalVfxEntity> {
    private final ShockWaveModel shockModel = new ShockWaveModel();

    public ShockWaveLayer(GeoRenderer<DeathRefusalVfxEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, DeathRefusalVfxEntity animatable, BakedGeoModel bakedModel,
            RenderType baseRenderType, MultiBufferSource bufferSource, VertexConsumer baseBuffer, float partialTick,
            int packedLight, int packedOverlay) {

        if (!animatable.isShockwaveActive())
            return;

        // Example at t = 0.5: eased = 1 - 0.125 = 0.875, target = 2 + 0.875 × 278 = 245.25, and
        // alpha = 0.5.
        float t = animatable.getShockwaveProgress(partialTick);
        // Ease-out (fast start) making it expand quickly.
        float eased = 1f - (float) Math.pow(1f - t, 3);

        // Start: 2.0, expand to 280.0.
        float targetScale = Mth.m_14179_(eased, 2.0f, 280.0f);

        // Divide out the entity scale so the final size follows targetScale.
        float baseScale = Math.max(0.001f, animatable.getScale());
        // At entity scale 5 this gives 245.25 / 5 = 49.05. The floor of 0.001 stops a zero or
        // negative scale from dividing by zero or flipping the model. The renderer's fixed 4x
        // still applies on top of this.
        float finalScale = targetScale / baseScale;

        // Linear alpha fade out.
        float alpha = 1f - t;

        // Saves the pose so that the large scale below is undone at the end.
        poseStack.m_85836_();

        final float MODEL_UNIT_FIX = 1.0f;
        poseStack.m_85841_(finalScale * MODEL_UNIT_FIX, finalScale * MODEL_UNIT_FIX, finalScale * MODEL_UNIT_FIX);

        ResourceLocation tex = shockModel.getTextureResource(animatable);
        RenderType type = RenderType.m_110473_(tex);

        // Fetched each frame from this layer's own shockwave model, not from the entity's base
        // sphere.
        BakedGeoModel shockBaked = shockModel.getBakedModel(shockModel.getModelResource(animatable));

        // Render the secondary model into the same context via getRenderer().reRender
        this.getRenderer().reRender(
                shockBaked,
                poseStack,
                bufferSource,
                animatable,
                type,
                bufferSource.m_6299_(type),
                partialTick,
                packedLight,
                packedOverlay,
                1f, 0f, 0f, alpha);

        // Restores the pose so that the huge shockwave scale stays inside this layer.
        poseStack.m_85849_();
    }

}
