/*
 * Draws a debris entity as its stored block model, tumbling about the block's center, with the
 * spin rate, axis mix and scale chosen by its debris mode.
 */
package com.example.examplemod.mob.client.render;

import com.example.examplemod.mob.entity.MobDebrisEntity;
import com.example.examplemod.mob.entity.MobDebrisMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class MobDebrisRenderer extends EntityRenderer<MobDebrisEntity> {

    private final BlockRenderDispatcher blockRenderer;

    public MobDebrisRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        // No shadow is drawn under debris.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MobDebrisEntity entity,
                       float entityYaw,
                       float partialTick,
                       PoseStack poseStack,
                       MultiBufferSource buffer,
                       int packedLight) {
        BlockState state = entity.getStoredBlockState();
        // Air, and blocks whose render shape is not MODEL, draw nothing here.
        if (state.m_60795_() || state.m_60799_() != RenderShape.MODEL) {
            return;
        }

        MobDebrisMode mode = entity.getDebrisMode();
        // Age plus the partial tick keeps the motion smooth between ticks.
        float ambientTime = entity.f_19797_ + partialTick;
        float speed = (float) entity.m_20184_().m_82553_();
        // Degrees per tick about Y; for example, LAUNCH at 20 ticks has turned 250 degrees.
        float spinSpeed = switch (mode) {
            case ORBIT -> 4.2F;
            case SUSPEND -> 2.6F;
            case LAUNCH -> 12.5F;
            case FALL -> 7.2F;
        };
        float spin = ambientTime * spinSpeed;

        poseStack.m_85836_();
        // Raising to the block's center lets the rotations spin it in place; the later half-block
        // shift back undoes this for the model.
        poseStack.m_85837_(0.0D, 0.5D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(spin * (mode == MobDebrisMode.SUSPEND ? 0.34F : 0.6F)));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(spin * (mode == MobDebrisMode.LAUNCH ? 0.48F : 0.22F)));

        float scale = switch (mode) {
            // The entity id offsets the sine phase so nearby pieces don't pulse in step.
            case ORBIT -> 0.92F + 0.04F * Mth.m_14031_(ambientTime * 0.12F + entity.m_19879_());
            case SUSPEND -> 1.04F + 0.06F * Mth.m_14031_(ambientTime * 0.08F + entity.m_19879_());
            // Grows with speed by at most 0.18; speed 0.5 gives 1.07, and speed 1 or more gives
            // 1.16.
            case LAUNCH -> 0.98F + Math.min(0.18F, speed * 0.18F);
            case FALL -> 0.94F;
        };
        poseStack.m_85841_(scale, scale, scale);
        // Moves the unit block's corner to the origin so the block sits centered on the pivot.
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        this.blockRenderer.m_110912_(state, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MobDebrisEntity entity) {
        // The block atlas, where block model textures live.
        return InventoryMenu.f_39692_;
    }
}
