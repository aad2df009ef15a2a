// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.core.particles;

/** A kind of particle, known by name. */
public class ParticleType<T extends ParticleOptions> {
    private final String name;

    ParticleType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
