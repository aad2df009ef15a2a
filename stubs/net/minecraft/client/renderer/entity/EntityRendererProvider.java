// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

/** Makes the renderer for one entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** Plain name: builds the renderer with the shared context. */
    EntityRenderer<T> create(Context context);

    /** What renderers are built with. */
    class Context {
        private final BlockRenderDispatcher blockRenderDispatcher;

        public Context(BlockRenderDispatcher blockRenderDispatcher) {
            this.blockRenderDispatcher = blockRenderDispatcher;
        }

        /** getBlockRenderDispatcher(): the block drawer, for renderers that draw blocks. */
        public BlockRenderDispatcher m_234597_() {
            return blockRenderDispatcher;
        }
    }
}
