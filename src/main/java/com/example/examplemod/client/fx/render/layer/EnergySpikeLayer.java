/*
 * Draws the energy spike model as a layer of the death-refusal entity, with its size pulsing
 * slightly as the entity ages. Each frame it saves the pose, applies a uniform scale close to 1,
 * renders its own baked model through the parent renderer and restores the pose. Unlike the pillar
 * and dust layers it checks no state, so it is drawn whenever the entity renders.
 */
package com.example.examplemod.client.fx.render.layer;

import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class EnergySpikeLayer extends GeoRenderLayer<DeathRefusalVfxEntity> {

    /**
     * One model per layer, holding the three fixed locations under "determinant" that are resolved
     * once.
     */
    private final GeoModel<DeathRefusalVfxEntity> model = new SimpleStaticModel(
            "geo/entity/energyspike.geo.json",
            "textures/entity/deathrefusal/energyspike.png",
            "animations/entity/energyspike.animation.json");

    public EnergySpikeLayer(GeoEntityRenderer<DeathRefusalVfxEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, DeathRefusalVfxEntity entity, BakedGeoModel bakedModel,
            RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
            int packedLight, int packedOverlay) {

        poseStack.m_85836_();

        // Age plus the partial tick is a time interpolated between ticks, so the pulse runs
        // smoothly across frames.
        float t = entity.getAge() + partialTick;

        // Low-amplitude micro-pulse: 1.0 + (sine * 0.02)
        float micro = (float) Math.sin(t * 0.22f) * 0.02f;
        // The scale ranges from 0.98 to 1.02 over a period of 2π / 0.22 ≈ 28.6 ticks, and because
        // it is uniform the spike keeps its proportions.
        poseStack.m_85841_(1.0f + micro, 1.0f + micro, 1.0f + micro);

        ResourceLocation tex = model.getTextureResource(entity);
        // The render type comes from the spike's own texture, not from the base render type passed
        // in.
        RenderType type = RenderType.m_110473_(tex);

        // All colour and alpha multipliers are 1, so the spike texture is shown unchanged.
        this.getRenderer().reRender(
                model.getBakedModel(model.getModelResource(entity)),
                poseStack,
                bufferSource,
                entity,
                type,
                bufferSource.m_6299_(type),
                partialTick,
                packedLight,
                packedOverlay,
                1f, 1f, 1f, 1f);

        // Restoring here keeps the pulse scale from carrying over into the layers added after this
        // one.
        poseStack.m_85849_();
    }

    /**
     * Returns fixed locations that are built once in the constructor.
     */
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
