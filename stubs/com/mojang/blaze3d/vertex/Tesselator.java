// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.blaze3d.vertex;

/** The shared immediate-mode buffer; ending a batch draws nothing. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(2097152);

    /** getInstance(): the shared tesselator. */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder(): its buffer builder. */
    public BufferBuilder m_85915_() {
        return builder;
    }

    /** end(): ends and draws the current batch. */
    public void m_85914_() {
    }
}
