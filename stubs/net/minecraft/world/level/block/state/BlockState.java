// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a block. */
public class BlockState {
    private static final VoxelShape EMPTY = new VoxelShape(true);
    private static final VoxelShape FULL = new VoxelShape(false);

    private final Block block;
    private final int id;

    /** Stand-in: made by Block for its default state. */
    public BlockState(Block block, int id) { this.block = block; this.id = id; }

    /** isAir(): whether this is air. */
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    /** is(block): whether this is a state of the given block. */
    public boolean m_60713_(Block b) { return block == b; }
    /** is(tag): whether the block is in the given tag. */
    public boolean m_204336_(TagKey<Block> tag) { return block.standinHasTag(tag); }
    /** getRenderShape(): invisible for air, a model otherwise. */
    public RenderShape m_60799_() { return m_60795_() ? RenderShape.INVISIBLE : RenderShape.MODEL; }
    /** getDestroySpeed(level, pos): the block's hardness; negative means it cannot be broken. */
    public float m_60800_(Level level, BlockPos pos) { return block.standinDestroySpeed(); }
    /** getCollisionShape(level, pos): empty for air, the full block otherwise. */
    public VoxelShape m_60812_(Level level, BlockPos pos) { return m_60795_() ? EMPTY : FULL; }
    /** getFluidState(): the fluid in the block (none here). */
    public FluidState m_60819_() { return FluidState.STANDIN_EMPTY; }
    /** hasBlockEntity(): whether the block carries a block entity. */
    public boolean m_155947_() { return block.standinHasBlockEntity(); }

    public int standinId() { return id; }

    @Override public String toString() { return "BlockState{" + block.standinName() + "}"; }
}
