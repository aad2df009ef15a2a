// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

/** The client's shared buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));

    /** bufferSource(): the main batching buffer source. */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
