// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory, category, size and registry id. */
public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** A size-less vanilla type with no behaviour of its own (the mod's camera anchor uses it). */
    public static final EntityType<Entity> f_147036_ =
            new EntityType<>(null, MobCategory.MISC, EntityDimensions.m_20395_(0.0F, 0.0F), "minecraft:marker");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String id;

    EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String id) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.id = id;
        BY_ID.put(id, this);
    }

    /** create(level): a new entity of this type in the level (not yet added to it), or null without a factory. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** getCategory(): the spawn category. */
    public MobCategory m_20674_() {
        return category;
    }

    /** getKey(type): the type's registry id. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return new ResourceLocation(type.id);
    }

    /** The size entities of this type start with. */
    public EntityDimensions standinDimensions() {
        return dimensions;
    }

    /** The registry id as text ("namespace:path"). */
    public String standinId() {
        return id;
    }

    /**
     * Host lookup by id ("determinant:void_ring", "minecraft:villager" or just "villager"), or
     * null. Vanilla kinds the mod tests for are made on first ask.
     */
    public static EntityType<?> standinById(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        EntityType<?> found = BY_ID.get(full);
        if (found != null || !full.startsWith("minecraft:")) {
            return found;
        }
        return switch (full.substring("minecraft:".length())) {
            case "villager" -> vanilla(Villager::new, MobCategory.MISC, 0.6F, 1.95F, full);
            case "iron_golem" -> vanilla(IronGolem::new, MobCategory.MISC, 1.4F, 2.7F, full);
            case "wolf" -> vanilla(Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F, full);
            case "cat" -> vanilla(Cat::new, MobCategory.CREATURE, 0.6F, 0.7F, full);
            case "pillager" -> vanilla(Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F, full);
            case "witch" -> vanilla(Witch::new, MobCategory.MONSTER, 0.6F, 1.95F, full);
            case "ravager" -> vanilla(Ravager::new, MobCategory.MONSTER, 1.95F, 2.2F, full);
            case "enderman" -> vanilla(EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F, full);
            case "warden" -> vanilla(Warden::new, MobCategory.MONSTER, 0.9F, 2.9F, full);
            case "item" -> ItemEntity.standinType();
            default -> null;
        };
    }

    private static <E extends Entity> EntityType<E> vanilla(EntityFactory<E> f, MobCategory c, float w, float h, String id) {
        return new EntityType<>(f, c, EntityDimensions.m_20395_(w, h), id);
    }

    /** Makes a type outside the builder (the stand-in's own player and item types). */
    public static <E extends Entity> EntityType<E> standinType(EntityFactory<E> f, MobCategory c, float w, float h, String id) {
        return vanilla(f, c, w, h, id);
    }

    @Override
    public String toString() {
        return id;
    }

    /** Collects a type's settings, then builds it. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of(factory, category): a builder for a type made by the factory. */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized(width, height): the box size. */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** clientTrackingRange(chunks): how far clients are told about it (unused here, the host mirrors all). */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /** updateInterval(ticks): how often updates are sent (unused here, the host mirrors every tick). */
        public Builder<T> m_20717_(int ticks) {
            return this;
        }

        /** build(id): the finished type, under the registry id given as "namespace:path". */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, id);
        }
    }
}
