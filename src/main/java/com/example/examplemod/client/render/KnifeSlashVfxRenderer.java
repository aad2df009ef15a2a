/*
 * Draws the knife slash effect as one camera-facing textured quad whose image is chosen from five
 * frames by the entity's frame index. Opacity follows the entity's age over a 10-tick life: fully
 * opaque until 85 percent, then fading linearly to zero. The quad is offset slightly along its
 * local z, rolled by the entity's roll angle, scaled by its scale and given maximum packed light.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.KnifeSlashVfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class KnifeSlashVfxRenderer extends EntityRenderer<KnifeSlashVfxEntity> {

    /**
     * Frames are shown in array order. m_5478_ clamps the entity's index into this range, so
     * adding frames only needs a longer array.
     */
    private static final ResourceLocation[] FRAMES = new ResourceLocation[] {
            new ResourceLocation("determinant", "textures/vfx/knife_slash1.png"),
            new ResourceLocation("determinant", "textures/vfx/knife_slash2.png"),
            new ResourceLocation("determinant", "textures/vfx/knife_slash3.png"),
            new ResourceLocation("determinant", "textures/vfx/knife_slash4.png"),
            new ResourceLocation("determinant", "textures/vfx/knife_slash5.png"),
    };

    public KnifeSlashVfxRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(KnifeSlashVfxEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {

        // Example: age 8 with partialTick 0.5 gives lifeT 0.85 and alpha 1. Age 9 with partialTick
        // 0.5 gives lifeT 0.95 and alpha 1 - 0.1 / 0.15, about 0.33. From age 10 on, lifeT clamps
        // to 1 and alpha reaches 0.
        float lifeT = (entity.getAge() + partialTick) / 10.0f; // 0..1
        if (lifeT < 0f) lifeT = 0f;
        if (lifeT > 1f) lifeT = 1f;

        // ★融解：終盤だけ透明に
        float alpha = (lifeT < 0.85f) ? 1f : (1f - ((lifeT - 0.85f) / 0.15f));
        if (alpha < 0f) alpha = 0f;

        // This push is matched by the pop before super, so the camera rotation, offset, roll and
        // scale do not leak into the base rendering or later entities.
        pose.m_85836_();

        // カメラ向き＋自分の回転
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        // The camera orientation is applied first so the quad's local plane faces the viewer. The
        // roll below then spins the quad within that plane.
        pose.m_252781_(cam.m_253121_());

        // 手前にちょい出す
        pose.m_85837_(0.0, 0.0, -0.10);

        // Roll 回転
        pose.m_252781_(Axis.f_252403_.m_252977_(entity.getRollDeg()));

        float s = entity.getScale();
        pose.m_85841_(s, s, s);

        ResourceLocation tex = m_5478_(entity);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(tex));
        Matrix4f m = pose.m_85850_().m_252922_();

        // 四角形の半サイズ
        float hs = 2.5f;

        // Packs 15, the per-channel maximum, into both the block and sky light fields, so the quad
        // ignores world lighting.
        int packedLightFull = 15 << 20 | 15 << 4; // 光らせ
        float rCol = 1f, gCol = 1f, bCol = 1f; // 白

        // ビルボード四角形（normal は 0,1,0 固定）
        vc.m_252986_(m, -hs, -hs, 0).m_85950_(rCol, gCol, bCol, alpha).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLightFull).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(m,  hs, -hs, 0).m_85950_(rCol, gCol, bCol, alpha).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLightFull).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(m,  hs,  hs, 0).m_85950_(rCol, gCol, bCol, alpha).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLightFull).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(m, -hs,  hs, 0).m_85950_(rCol, gCol, bCol, alpha).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLightFull).m_5601_(0,1,0).m_5752_();

        pose.m_85849_();

        // Called after the pop so the base renderer sees the pose as it was passed in.
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, packedLight);
    }

    /**
     * ★カメラカリング無効化
     */
    @Override
    public boolean m_5523_(KnifeSlashVfxEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public ResourceLocation m_5478_(KnifeSlashVfxEntity entity) {
        // Out-of-range indexes are clamped. For example, -3 shows the first frame and 7 shows the
        // fifth.
        int idx = entity.getFrameIndex();
        if (idx < 0) idx = 0;
        if (idx >= FRAMES.length) idx = FRAMES.length - 1;
        return FRAMES[idx];
    }
}
