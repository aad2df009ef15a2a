/*
 * Renders the hell zone as a GeckoLib model stretched flat to 38 times its width and spun about
 * the vertical at 4.5 degrees per tick, tinted by the entity's clamped alpha. While the tube is
 * active, extra copies are stacked every 0.55 units up to the tube height, at most 36 of them,
 * each turned a further 6 degrees. The alpha is set both as the global shader colour, restored to
 * opaque afterwards, and as the GeckoLib render colour. Culling tests the bounding box grown by
 * 128, and m_6086_ and m_114508_ both return 15.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.model.SpecialHellZoneModel;
import com.example.examplemod.entity.SpecialHellZoneEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SpecialHellZoneRenderer extends GeoEntityRenderer<SpecialHellZoneEntity> {

    private static final float BASE_SCALE = 38.0f;

    private static final float LAYER_SPACING = 0.55f;

    private static final int MAX_LAYERS = 36;

    public SpecialHellZoneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SpecialHellZoneModel());
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(SpecialHellZoneEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        poseStack.m_85837_(0.0, 0.03, 0.0);

        // Example: at tick 40, angle = 40 * 90 / 20 = 180 degrees.
        float time = (float)entity.f_19797_ + partialTick;
        float angle = time * 90.0f / 20.0f;

        float alpha = clamp01(entity.getAlpha());
        // Popping before the early return keeps the outer push balanced. Alpha at or below 0.001
        // skips all drawing and all render state changes.
        if (alpha <= 0.001f) {
            poseStack.m_85849_();
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);

        poseStack.m_85836_();
        // Only x and z are scaled, so the model's height is unchanged.
        poseStack.m_85841_(BASE_SCALE, 1.0f, BASE_SCALE);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));
        // Yaw is passed as 0 so the model's rotation comes only from angle.
        super.m_7392_(entity, 0.0f, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();

        if (entity.isTubeActive()) {
            float h = Math.max(0.0f, entity.getTubeHeight());

            // Example: height 5 gives floor(9.09) = 9 layers, at 0.55 through 4.95. Height 30
            // would give 54 but is capped at 36. A negative height becomes 0 layers.
            int layers = Math.min(MAX_LAYERS, (int) Math.floor(h / LAYER_SPACING));

            for (int i = 1; i <= layers; i++) {
                poseStack.m_85836_();
                poseStack.m_85837_(0.0, LAYER_SPACING * i, 0.0);
                poseStack.m_85841_(BASE_SCALE, 1.0f, BASE_SCALE);
                // Layer i is turned an extra 6 * i degrees, so the 36th layer sits 216 degrees
                // ahead of the base.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(angle + i * 6.0f));
                super.m_7392_(entity, 0.0f, partialTick, poseStack, bufferSource, packedLight);
                poseStack.m_85849_();
            }

        }

        // Shader colour is global render state, so it is reset to white here or later draws would
        // inherit the alpha. Every path that changed it reaches this line.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        poseStack.m_85849_();
    }

    @Override
    public boolean m_5523_(SpecialHellZoneEntity entity, Frustum camera, double camX, double camY, double camZ) {
        // Grows the box by 128 in every direction so the widely scaled model is not culled when
        // the entity's own small box leaves the view.
        AABB box = entity.m_20191_().m_82400_(128.0);
        return camera.m_113029_(box);
    }

    @Override
    protected int m_6086_(SpecialHellZoneEntity entity, BlockPos pos) {
        return 15;
    }

    @Override
    protected int m_114508_(SpecialHellZoneEntity entity, BlockPos pos) {
        return 15;
    }

    @Override
    @Nullable
    public RenderType getRenderType(SpecialHellZoneEntity animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        // Uses the same texture-based render type that KnifeSlashVfxRenderer uses for its quad.
        return RenderType.m_110473_(texture);
    }

    @Override
    public Color getRenderColor(SpecialHellZoneEntity animatable, float partialTick, int packedLight) {
        // Clamped the same way as in m_7392_, so the vertex alpha matches the shader colour alpha.
        return Color.ofRGBA(1.0f, 1.0f, 1.0f, clamp01(animatable.getAlpha()));
    }

    /**
     * For example, 0.5 stays 0.5, -0.2 becomes 0 and 1.3 becomes 1.
     */
    private static float clamp01(float v) {
        if (v < 0.0f) return 0.0f;
        if (v > 1.0f) return 1.0f;
        return v;
    }

}
