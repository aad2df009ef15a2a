// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.levelgen;

/** Column heights of a level. */
public class Heightmap {
    /** Which blocks count for the height; in the stand-in every non-air block counts. */
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
