/*
 * Draws the void ring entity through a GeckoLib geo renderer as a flat ground shape that stretches
 * along one axis, flashes briefly and then fades out. Each frame, the render override turns the
 * entity's progress into scale factors, a flash pulse and an alpha. It stores the alpha in
 * renderAlpha and then calls the parent render. getRenderColor reads that field during the parent
 * call, so the field must be written before super is invoked.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.model.VoidRingModel;
import com.example.examplemod.entity.VoidRingEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VoidRingRenderer extends GeoEntityRenderer<VoidRingEntity> {

    // ===== 基本尺寸（单位：方块）=====
    private static final float CIRCLE_DIAMETER_BLOCKS = 2.0f;
    /**
     * Divided by MODEL_BLOCKS this gives the final Z scale: 12 / 2 = 6, so the model ends six
     * times its starting length.
     */
    private static final float LINE_LENGTH_BLOCKS = 12.0f;
    /**
     * Divided by MODEL_BLOCKS this gives the final X scale 0.7, so the shape narrows while it
     * lengthens.
     */
    private static final float LINE_THICKNESS_BLOCKS = 1.4f;
    private static final float Y_THICKNESS = 0.6f; // Y 方向厚度

    // ===== 动画曲线 =====
    private static final float EXTEND_END = 0.60f;       // 前 60% 时间延展
    /**
     * The flash window is progress 0.60 to 0.78, and the fade uses the remaining 0.22.
     */
    private static final float FLASH_END = 0.78f;        // 延展后立即炸裂，短闪光
    private static final float MODEL_BLOCKS = 2.0f;      // 模型大约是 2 格

    // 把模型从 XY 平面转到地面
    private static final float FIX_ROT_X_DEG = 90.0f;
    private static final float FIX_ROT_Z_DEG = 45.0f;
    private static final float FIX_ROT_Y_DEG = 0.0f;

    // 当前渲染的透明度，写入顶点颜色
    private float renderAlpha = 1f;

    public VoidRingRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VoidRingModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(VoidRingEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // 贴地
        poseStack.m_85837_(0.0, 0.02, 0.0);

        // 动画进度
        float t = clamp01(entity.getProgress(partialTick));
        // The multiplier is floored at 1, so it can only enlarge the flash swell and never shrink
        // it.
        float boom = Math.max(1f, entity.getBoomMult());

        // ===== 1) 形态：两阶段（延展 -> 炸裂）=====
        // 延展阶段：X 缩小 / Z 变长；闪光阶段：XZ 均匀变大（不随时间变粗）
        float extendU = (t < EXTEND_END) ? (t / EXTEND_END) : 1f;
        extendU = easeOutCubic(clamp01(extendU));

        float startXZ = 1.0f;
        float endZ    = LINE_LENGTH_BLOCKS / MODEL_BLOCKS;
        float endX    = LINE_THICKNESS_BLOCKS / MODEL_BLOCKS;

        // With extendU 0.875, xScale = 1 + (0.7 - 1) * 0.875 = 0.7375 and zScale = 1 + 5 * 0.875 =
        // 5.375.
        float xScale = lerp(startXZ, endX, extendU);
        float zScale = lerp(startXZ, endZ, extendU);

        float flash = 0f;
        if (t >= EXTEND_END && t < FLASH_END) {
            // u runs 0 to 1 across the flash window, and sin(u * PI) peaks at 1 near t = 0.69. It
            // is 0 at t = 0.60 exactly, so alpha stays 1 there.
            float u = (t - EXTEND_END) / (FLASH_END - EXTEND_END);
            flash = (float) Math.sin(clamp01(u) * Math.PI);
        }

        float alpha = 1f;
        // Fade example: t = 0.89 gives u = 0.5, eased to 0.875, so alpha is 0.125; alpha reaches 0
        // at t = 1.
        if (t >= FLASH_END) {
            float u = (t - FLASH_END) / (1f - FLASH_END);
            alpha = 1f - easeOutCubic(clamp01(u));
        } else if (flash > 0f) {
            // During the flash, alpha stays between 0.92 and 1.
            alpha = 0.92f + 0.08f * flash;
        }

        // Blend + color
        this.renderAlpha = alpha;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Shader color is reset to opaque after rendering so later draws are not tinted by this
        // alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        poseStack.m_85836_();

        poseStack.m_85837_(0.0, 0.005, 0.0);

        // 朝向：用 -yaw 对齐 +Z
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));

        // 把模型从 XY -> XZ（地面）
        poseStack.m_252781_(Axis.f_252529_.m_252977_(FIX_ROT_X_DEG));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(FIX_ROT_Z_DEG));

        // 沿 +Z 延展
        poseStack.m_85837_(0.0, 0.0, (zScale * 0.5f - startXZ * 0.5f));

        // 轻微膨胀 + 厚度
        float swell = 1.0f + flash * (0.35f * boom);
        poseStack.m_85841_(xScale * swell, Y_THICKNESS * (1.0f + 0.1f * flash), zScale * swell);

        // Yaw 0 is passed because the rotation has already been applied to the pose stack above.
        super.m_7392_(entity, 0f, partialTick, poseStack, bufferSource, packedLight);

        poseStack.m_85849_();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }

    /**
     * 放宽裁剪：避免能量环被过早裁掉。
     */
    @Override
    public boolean m_5523_(VoidRingEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // The box is inflated by 128 in every direction before the frustum test, so the stretched
        // shape is still drawn when it reaches far outside the entity's own box.
        return frustum.m_113029_(entity.m_20191_().m_82400_(128.0));
    }

    /** 全亮度：避免被环境光压黑。 */
    @Override
    protected int m_6086_(VoidRingEntity entity, BlockPos pos) {
        return 15;
    }

    @Override
    protected int m_114508_(VoidRingEntity entity, BlockPos pos) {
        // The second light override also returns 15, matching the one above.
        return 15;
    }

    @Override
    @Nullable
    public RenderType getRenderType(VoidRingEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        // The render type depends only on the texture; bufferSource and partialTick are ignored.
        return RenderType.m_110473_(texture);
    }

    @Override
    public Color getRenderColor(VoidRingEntity animatable, float partialTick, int packedLight) {
        // RGB stays white, and only the alpha from the current frame's render call varies.
        return Color.ofRGBA(1f, 1f, 1f, this.renderAlpha);
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    /**
     * Fast start and slow finish: x = 0.5 gives 1 - 0.125 = 0.875.
     */
    private static float easeOutCubic(float x) { float p = 1.0f - x; return 1.0f - p * p * p; }
    private static float clamp01(float v) { return v < 0.0f ? 0.0f : (v > 1.0f ? 1.0f : v); }
}
