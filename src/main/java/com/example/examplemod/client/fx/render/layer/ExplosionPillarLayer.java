/*
 * Draws the explosion pillar as a layer of the death-refusal entity and skips it while the
 * entity's state is 1. From the age-based time it derives one pulse value between 0 and 1 that
 * drives both the pillar's width and its alpha, so the two breathe in step while the pillar turns
 * slowly about the vertical axis. The pose is saved, shifted down, rotated and stretched tall; the
 * layer's own baked model is rendered in it, and the pose is restored.
 */
package com.example.examplemod.client.fx.render.layer;

import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ExplosionPillarLayer extends GeoRenderLayer<DeathRefusalVfxEntity> {

    private final GeoModel<DeathRefusalVfxEntity> model = new SimpleStaticModel(
            "geo/entity/explosionpillar.geo.json",
            "textures/entity/deathrefusal/explosionpillar.png",
            "animations/entity/explosionpillar.animation.json");

    // Pillar vertical scale
    private static final float PILLAR_Y_SCALE = 8.0f;

    public ExplosionPillarLayer(GeoEntityRenderer<DeathRefusalVfxEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, DeathRefusalVfxEntity entity, BakedGeoModel bakedModel,
            RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
            int packedLight, int packedOverlay) {

        // The pillar is hidden in state 1
        if (entity.getState() == 1)
            return;

        // Everything up to the pop is local to this layer. The downward shift comes before the
        // rotation and the scale, so it is neither rotated nor stretched by the 8x height; under
        // the renderer's 4x at entity scale 1 it is 4.8 blocks.
        poseStack.m_85836_(); // Push

        // Small downward offset.
        poseStack.m_85837_(0.0, -1.2, 0.0);

        // Interpolated time; at 1.6 degrees per tick the spin completes one turn every 225 ticks.
        float t = entity.getAge() + partialTick;
        // Maps the sine from the range -1..1 to 0..1, with a period of 2π / 0.42 ≈ 15 ticks. At
        // pulse 0.5 the width is 1.05 and the alpha 0.775.
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.42f);

        // Subtle "breathing" pulse on X/Z only (keeps Y length stable), 0.85 -> 1.25.
        float width = Mth.m_14179_(pulse, 0.85f, 1.25f);

        // Slow rotation around Y.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(t * 1.60f));

        // Scale: The pillar must be oriented vertically (Y-axis scale) and scaled
        // along X and Z.
        poseStack.m_85841_(1.15f * width, PILLAR_Y_SCALE, 1.15f * width);

        // Alpha is derived from the pulse for a breathing "glow" effect (0.55 to 1.0).
        float alpha = Mth.m_14179_(pulse, 0.55f, 1.0f);

        // The render type is built from the texture only; the alpha passed below is what fades the
        // pillar.
        ResourceLocation tex = model.getTextureResource(entity);
        RenderType type = RenderType.m_110473_(tex);

        // The colour multipliers stay at 1, and only the alpha carries the pulse.
        getRenderer().reRender(
                model.getBakedModel(model.getModelResource(entity)),
                poseStack,
                bufferSource,
                entity,
                type,
                bufferSource.m_6299_(type),
                partialTick,
                packedLight,
                packedOverlay,
                1f, 1f, 1f, alpha);

        // Restoring the pose keeps the pillar's shift, spin and 8x height from reaching the later
        // layers.
        poseStack.m_85849_(); // Pop
    }

    // Model with fixed geo, texture and animation paths
    private static final class SimpleStaticModel extends GeoModel<DeathRefusalVfxEntity> {
        private final ResourceLocation geo;
        private final ResourceLocation tex;
        private final ResourceLocation anim;

        private SimpleStaticModel(String g, String t, String a) {
            this.geo = new ResourceLocation("determinant", g);
            this.tex = new ResourceLocation("determinant", t);
            this.anim = new ResourceLocation("determinant", a);
        }

        @Override
        public ResourceLocation getModelResource(DeathRefusalVfxEntity e) {
            return geo;
        }

        @Override
        public ResourceLocation getTextureResource(DeathRefusalVfxEntity e) {
            return tex;
        }

        @Override
        public ResourceLocation getAnimationResource(DeathRefusalVfxEntity e) {
            return anim;
        }
    }
}
