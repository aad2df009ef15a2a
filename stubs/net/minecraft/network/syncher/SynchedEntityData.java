// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

/** An entity's synced values: a map from key to value, copied to the client copy by the host. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId(owner, serializer): a new key for a synced value of an entity class. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.incrementAndGet(), serializer);
    }

    /** define(key, value): gives the key its starting value. */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate id value for " + key);
        }
        values.put(key, value);
    }

    /** get(key): the current value. */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown data key " + key + " for " + entity.getClass().getSimpleName());
        }
        return (T) values.get(key);
    }

    /** set(key, value): changes the value and tells the entity when it differs. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Object old = m_135370_(key);
        if (!java.util.Objects.equals(old, value)) {
            values.put(key, value);
            entity.m_7350_(key);
        }
    }

    /** Host hook: takes every value of the server copy, telling the entity of each change. */
    public void standinCopyFrom(SynchedEntityData server) {
        for (Map.Entry<EntityDataAccessor<?>, Object> e : server.values.entrySet()) {
            Object old = values.get(e.getKey());
            boolean had = values.containsKey(e.getKey());
            values.put(e.getKey(), e.getValue());
            if (!had || !java.util.Objects.equals(old, e.getValue())) {
                entity.m_7350_(e.getKey());
            }
        }
    }
}
