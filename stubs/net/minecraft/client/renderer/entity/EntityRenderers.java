// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer factories registered per entity type. */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    /** register(type, provider): remembers the renderer factory for an entity type. */
    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Plain host helper: the factory registered for a type, or null. */
    public static EntityRendererProvider<?> standinProvider(EntityType<?> type) {
        return PROVIDERS.get(type);
    }

    /** Plain host helper: every registered type and factory. */
    public static Map<EntityType<?>, EntityRendererProvider<?>> standinAll() {
        return PROVIDERS;
    }
}
