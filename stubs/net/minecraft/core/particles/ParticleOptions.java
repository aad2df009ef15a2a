// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.core.particles;

/** What a spawned particle looks like. */
public interface ParticleOptions {
}
