// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity. The base draws nothing; subclasses' render code still runs each frame. */
public abstract class EntityRenderer<T extends Entity> {
    /** How far (blocks) an entity can be from the camera and still be drawn. */
    private static final double VIEW_DISTANCE = 128.0D;

    /** shadowRadius: the radius of the round shadow under the entity (0 = none). */
    protected float f_114477_ = 0.5F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** render(entity, yaw, partialTick, pose, buffers, packedLight): draws the entity for this frame. */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
    }

    /** getTextureLocation(entity): the texture the entity is drawn with. */
    public abstract ResourceLocation m_5478_(T entity);

    /** shouldRender(entity, frustum, camX, camY, camZ): whether the entity is drawn this frame. */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return entity.m_20275_(camX, camY, camZ) <= VIEW_DISTANCE * VIEW_DISTANCE && frustum.m_113029_(entity.m_20191_());
    }

    /** getBlockLightLevel(entity, pos): block light (0..15) the entity is drawn with. */
    protected int m_6086_(T entity, BlockPos pos) {
        return 0;
    }

    /** getSkyLightLevel(entity, pos): sky light (0..15) the entity is drawn with. */
    protected int m_114508_(T entity, BlockPos pos) {
        return 15;
    }

    /** Plain host helper: the packed light for the entity (block light low, sky light high). */
    public final int standinPackedLight(T entity) {
        BlockPos pos = entity.m_20183_();
        return m_6086_(entity, pos) << 4 | m_114508_(entity, pos) << 20;
    }
}
