// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

/** What caused a move. */
public enum MoverType {
    SELF
}
