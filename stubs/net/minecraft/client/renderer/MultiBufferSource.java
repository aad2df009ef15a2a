// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex consumer per render type. */
public interface MultiBufferSource {
    /** getBuffer(type): the vertex consumer for that render type. */
    VertexConsumer m_6299_(RenderType type);

    /** immediate(builder): a batching buffer source over that builder. */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    /** The batching buffer source: every type shares one consumer that draws nothing. */
    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder;

        protected BufferSource(BufferBuilder builder) {
            this.builder = builder;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return builder;
        }

        /** endBatch(): draws and clears everything batched so far. */
        public void m_109911_() {
        }
    }
}
