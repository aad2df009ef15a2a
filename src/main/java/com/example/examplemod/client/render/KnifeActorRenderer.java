/*
 * Draws the knife actor through GeckoLib with KnifeActorModel. The default rotation step is
 * replaced so only a single yaw turn derived from the entity is applied to the pose.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.model.KnifeActorModel;
import com.example.examplemod.entity.KnifeActorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class KnifeActorRenderer extends GeoEntityRenderer<KnifeActorEntity> {

    public KnifeActorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new KnifeActorModel());
        this.f_114477_ = 0.0f;
    }

    /**
     * Because super is not called, the inherited rotation logic is dropped entirely. An m_146908_
     * value of 90 turns the pose by 180 - 90 = 90 degrees, and 0 turns it by 180.
     */
    @Override
    protected void applyRotations(KnifeActorEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // 自分の Y 回転量を 180 ずらす
        float bodyYaw = 180.0f - entity.m_146908_();

        // Y 軸回転だけを適用
        poseStack.m_252781_(Axis.f_252436_.m_252977_(bodyYaw));
    }
}
