// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Draws blocks. Draws nothing; counts the blocks it was asked for. */
public class BlockRenderDispatcher {
    private int blocksDrawn;

    /** renderSingleBlock(state, pose, buffers, light, overlay): draws one block model at the pose. */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        blocksDrawn++;
    }

    /** Plain host helper: how many blocks it was asked to draw. */
    public int standinBlocksDrawn() {
        return blocksDrawn;
    }
}
