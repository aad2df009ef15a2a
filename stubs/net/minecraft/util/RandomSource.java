// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers (java.util.Random underneath). */
public class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    /** create(): a randomly seeded source. */
    public static RandomSource m_216327_() { return new RandomSource(new Random()); }
    /** create(seed): a source with a fixed seed. */
    public static RandomSource m_216335_(long seed) { return new RandomSource(new Random(seed)); }

    /** nextBoolean(). */
    public boolean m_188499_() { return random.nextBoolean(); }
    /** nextDouble(): in [0, 1). */
    public double m_188500_() { return random.nextDouble(); }
    /** nextFloat(): in [0, 1). */
    public float m_188501_() { return random.nextFloat(); }
    /** nextInt(bound): in [0, bound). */
    public int m_188503_(int bound) { return random.nextInt(bound); }
    /** nextLong(). */
    public long m_188505_() { return random.nextLong(); }
}
