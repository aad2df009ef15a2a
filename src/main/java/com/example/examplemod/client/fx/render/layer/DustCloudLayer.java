/*
 * Draws one dust cloud circling the effect's center as an extra GeckoLib layer on the
 * death-refusal entity. Each frame it saves the pose, rotates it about the vertical axis by an
 * angle that grows with the entity's age, shifts the cloud out by the orbit radius and height plus
 * a small bob, re-renders its own baked model there and restores the pose. The flag picks both the
 * model variant and the orbit direction, so two layers with opposite flags circle against each
 * other. Nothing is drawn while the entity's state is 1.
 */
package com.example.examplemod.client.fx.render.layer;

import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class DustCloudLayer extends GeoRenderLayer<DeathRefusalVfxEntity> {

    private final boolean alt;
    private final GeoModel<DeathRefusalVfxEntity> model;

    /**
     * These lengths are applied under the renderer's scaling: radius 1.8 at the global 4x and
     * entity scale 1 puts the cloud 7.2 blocks from the center.
     */
    private final float orbitRadius; // blocks
    private final float orbitHeight; // blocks
    private final float orbitSpeed; // degrees per tick (base)
    /**
     * Added both to the orbit angle, which is in degrees, and to the bob's sine argument, which is
     * in radians.
     */
    private final float phase; // offset

    /**
     * With these defaults the plain cloud starts at angle 0 and the alternate cloud at 1.6.
     */
    public DustCloudLayer(GeoEntityRenderer<DeathRefusalVfxEntity> renderer, boolean alt) {
        // Defaults: orbit around the explosion core.
        this(renderer, alt,
                1.8f,
                0.18f,
                3.2f,
                alt ? 1.6f : 0.0f);
    }

    public DustCloudLayer(GeoEntityRenderer<DeathRefusalVfxEntity> renderer, boolean alt,
            float orbitRadius, float orbitHeight, float orbitSpeed, float phase) {
        super(renderer);
        this.alt = alt;
        this.orbitRadius = orbitRadius;
        this.orbitHeight = orbitHeight;
        this.orbitSpeed = orbitSpeed;
        this.phase = phase;

        // The flag decides the geometry and texture files, while the animation file is the same
        // for both.
        this.model = new SimpleStaticModel(
                alt ? "geo/entity/dustcloud2.geo.json" : "geo/entity/dustcloud.geo.json",
                alt ? "textures/entity/deathrefusal/dustcloud2.png" : "textures/entity/deathrefusal/dustcloud.png",
                "animations/entity/dustcloud.animation.json");
    }

    @Override
    public void render(PoseStack poseStack, DeathRefusalVfxEntity entity, BakedGeoModel bakedModel,
            RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
            int packedLight, int packedOverlay) {

        // Clouds are hidden in state 1
        if (entity.getState() == 1)
            return;

        poseStack.m_85836_();

        // Age plus the partial tick gives a time that is interpolated between ticks, so the motion
        // doesn't step at 20 updates per second.
        float t = entity.getAge() + partialTick;

        // Orbit around the explosion core.
        // The alternate cloud orbits in the opposite direction.
        float dir = alt ? -1.0f : 1.0f;
        // Example with defaults at t = 10: the plain cloud is at 32 degrees, and the alternate
        // cloud at -32 + 1.6 = -30.4.
        float ang = (t * orbitSpeed * dir) + phase;
        // The rotation comes before the offset, so the offset points along the rotated axis and
        // the cloud moves around a circle; in the other order the cloud would spin in place at one
        // fixed point.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(ang)); // yaw

        // Cloud sits offset from center so the yaw makes it orbit
        poseStack.m_85837_(orbitRadius, orbitHeight, 0.0);

        // Add subtle vertical bob (not orbit-synced).
        float bob = (float) Math.sin((t * 0.08f) + phase) * 0.03f;
        poseStack.m_85837_(0.0, bob, 0.0);

        ResourceLocation tex = model.getTextureResource(entity);
        // Built from this layer's own texture rather than from the base render type passed in.
        RenderType type = RenderType.m_110473_(tex);

        // Draws the separately baked cloud through the parent renderer in the current pose, with
        // colour and alpha multipliers all 1.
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

        // Restores the pose, so the next layer starts again from the unrotated entity pose.
        poseStack.m_85849_();
    }

    /**
     * Returns locations that are built once in the constructor rather than on each call.
     */
    private static final class SimpleStaticModel extends GeoModel<DeathRefusalVfxEntity> {
        private final net.minecraft.resources.ResourceLocation geo;
        private final net.minecraft.resources.ResourceLocation tex;
        private final net.minecraft.resources.ResourceLocation anim;

        private SimpleStaticModel(String g, String t, String a) {
            this.geo = new net.minecraft.resources.ResourceLocation("determinant", g);
            this.tex = new net.minecraft.resources.ResourceLocation("determinant", t);
            this.anim = new net.minecraft.resources.ResourceLocation("determinant", a);
        }

        @Override
        public net.minecraft.resources.ResourceLocation getModelResource(DeathRefusalVfxEntity e) {
            return geo;
        }

        @Override
        public net.minecraft.resources.ResourceLocation getTextureResource(DeathRefusalVfxEntity e) {
            return tex;
        }

        @Override
        public net.minecraft.resources.ResourceLocation getAnimationResource(DeathRefusalVfxEntity e) {
            return anim;
        }
    }
}
