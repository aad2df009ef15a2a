// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

/** The client's shared buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** bufferSource(): the main batching buffer source. */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
