// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.blaze3d.vertex;

/** Collects nothing: a vertex consumer that can be begun with a mode and a format. */
public class BufferBuilder implements VertexConsumer {
    /** A builder with room for that many bytes to start with. */
    public BufferBuilder(int capacity) {
    }

    /** begin(mode, format): starts a batch of vertices. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }
}
