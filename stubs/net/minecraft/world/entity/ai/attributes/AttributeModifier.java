// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A change to a stat, known by its UUID. */
public class AttributeModifier {
    /** How the amount is applied. */
    public enum Operation {
        /** Added to the base value. */
        ADDITION
    }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** The modifier's id. */
    public UUID standinId() {
        return id;
    }

    /** The amount. */
    public double standinAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return name + " " + operation + " " + amount;
    }
}
