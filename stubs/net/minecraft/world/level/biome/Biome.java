// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.biome;

/** A biome; the stand-in world is one biome throughout. */
public class Biome {
}
