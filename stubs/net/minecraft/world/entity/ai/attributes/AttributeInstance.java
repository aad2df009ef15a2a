// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** One entity's value of a stat: the base value and the modifiers on it. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** setBaseValue(value): replaces the base value. */
    public void m_22100_(double value) {
        this.baseValue = value;
    }

    /** addTransientModifier(modifier): adds a modifier; its id must not be on the stat already. */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.standinId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.standinId(), modifier);
    }

    /** removeModifier(id): takes the modifier with that id off, if any. */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    /** The value: base plus every modifier, within the stat's bounds. */
    public double standinValue() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            v += m.standinAmount();
        }
        return attribute.standinClamp(v);
    }

    /** Takes base value and modifiers from another instance (client mirror). */
    public void standinCopyFrom(AttributeInstance other) {
        this.baseValue = other.baseValue;
        this.modifiers.clear();
        this.modifiers.putAll(other.modifiers);
    }
}
