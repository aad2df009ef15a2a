// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

import net.minecraft.client.Camera;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Finds the renderer of each entity: the one registered for its type (built once, on first use),
 * else the player renderer for client players, a plain living renderer for other living entities,
 * and a renderer that draws nothing for the rest.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRendererProvider.Context context;
    private final Camera camera;
    private PlayerRenderer playerRenderer;
    private EntityRenderer<?> fallback;

    public EntityRenderDispatcher(BlockRenderDispatcher blocks, Camera camera) {
        this.context = new EntityRendererProvider.Context(blocks);
        this.camera = camera;
    }

    /** getRenderer(entity): the renderer that draws this entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer) {
            if (playerRenderer == null) {
                playerRenderer = new PlayerRenderer(context);
            }
            return (EntityRenderer) playerRenderer;
        }
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null) {
            EntityRendererProvider<?> provider = EntityRenderers.standinProvider(type);
            if (provider != null) {
                renderer = provider.create(context);
            } else if (entity instanceof LivingEntity) {
                renderer = new LivingEntityRenderer(context, new EntityModel<LivingEntity>() { }, 0.5F);
            } else {
                if (fallback == null) {
                    fallback = new NoopRenderer<>(context);
                }
                renderer = fallback;
            }
            renderers.put(type, renderer);
        }
        return (EntityRenderer) renderer;
    }

    /** cameraOrientation(): the camera's rotation, used to face billboards and name text toward it. */
    public Quaternionf m_253208_() {
        return camera.m_253121_();
    }
}
