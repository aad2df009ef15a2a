// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.item;

/** A tool material. */
public interface Tier {
    /** Stand-in: the extra attack damage the material gives. */
    float standinAttackDamageBonus();
}
