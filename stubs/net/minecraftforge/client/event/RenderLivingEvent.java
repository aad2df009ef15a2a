// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Fired around drawing a living entity, with the pose it is drawn at. */
public abstract class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends Event {
    private final T entity;
    private final PoseStack poseStack;

    protected RenderLivingEvent(T entity, PoseStack poseStack) {
        this.entity = entity;
        this.poseStack = poseStack;
    }

    public T getEntity() {
        return entity;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** Before the entity is drawn; cancelling skips it. */
    public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Pre(T entity, PoseStack poseStack) {
            super(entity, poseStack);
        }
    }

    /** After the entity was drawn. */
    public static class Post<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
        public Post(T entity, PoseStack poseStack) {
            super(entity, poseStack);
        }
    }
}
