// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

/** The kinds of synced values the mod uses. */
public final class EntityDataSerializers {
    private EntityDataSerializers() {
    }

    /** INT: an int value. */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
    /** FLOAT: a float value. */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>("float");
    /** STRING: a string value. */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>("string");
    /** BOOLEAN: a boolean value. */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>("boolean");
    /** OPTIONAL_UUID: a UUID that may be absent. */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>("optional_uuid");
    /** LONG: a long value. */
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>("long");
}
