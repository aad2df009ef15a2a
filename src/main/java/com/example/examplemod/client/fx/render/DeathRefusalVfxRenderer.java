/*
 * Draws the death-refusal effect entity with GeckoLib: the sphere model is the base, and the
 * constructor adds five layers for the pillar, the energy spike, two dust clouds and the
 * shockwave. Rendering scales the whole pose by a fixed factor times the entity's capped scale and
 * then hands off to the GeckoLib render, which runs the layers under that same scale. The pose is
 * restored afterwards. Whether to draw depends only on distance from the camera.
 */
package com.example.examplemod.client.fx.render;

import com.example.examplemod.client.fx.model.DeathRefusalSphereModel;
import com.example.examplemod.client.fx.render.layer.DustCloudLayer;
import com.example.examplemod.client.fx.render.layer.EnergySpikeLayer;
import com.example.examplemod.client.fx.render.layer.ExplosionPillarLayer;
import com.example.examplemod.client.fx.render.layer.ShockWaveLayer;
import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DeathRefusalVfxRenderer extends GeoEntityRenderer<DeathRefusalVfxEntity> {

    private static final double MAX_RENDER_DISTANCE = 512.0;
    private static final float GLOBAL_SCALE = 4.0f;
    private static final float MAX_ENTITY_SCALE = 12.50f;

    public DeathRefusalVfxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DeathRefusalSphereModel());

        // Layers run in the order they are added here.
        addRenderLayer(new ExplosionPillarLayer(this));
        addRenderLayer(new EnergySpikeLayer(this));
        addRenderLayer(new DustCloudLayer(this, false)); // dustcloud
        // This cloud orbits wider (2.7 against 1.8), higher (0.42 against 0.18) and slower (2.1
        // against 3.2 degrees per tick) than the defaults, with phase 1.3.
        addRenderLayer(new DustCloudLayer(this, true, 2.7f, 0.42f, 2.1f, 1.3f)); // dustcloud2
        addRenderLayer(new ShockWaveLayer(this));
    }

    @Override
    public void m_7392_(DeathRefusalVfxEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // The two scalings compound: at entity scale 2 the effect is drawn at 4 x 2 = 8 times
        // model size, and an entity scale of 20 is capped to 12.5, giving 50.
        poseStack.m_85841_(GLOBAL_SCALE, GLOBAL_SCALE, GLOBAL_SCALE);

        float s = Math.min(entity.getScale(), MAX_ENTITY_SCALE);
        poseStack.m_85841_(s, s, s);

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Matches the save at the start, so the scaling doesn't leak into whatever is drawn after
        // this entity.
        poseStack.m_85849_();
    }

    @Override
    public RenderType getRenderType(DeathRefusalVfxEntity entity,
            ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The render type is built from the texture alone; each layer builds its own the same way
        // from its own texture.
        return RenderType.m_110473_(texture);
    }

    @Override
    public boolean m_5523_(DeathRefusalVfxEntity entity, Frustum frustum,
            double camX, double camY,
            double camZ) {
        // Squared distance is compared with 512 squared, which avoids a square root. Anything
        // farther than 512 blocks from the camera is skipped, and the frustum plays no part.
        double max = MAX_RENDER_DISTANCE;
        return entity.m_20275_(camX, camY, camZ) <= max * max;
    }
}
