// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A ray hit on a block face, or a miss. */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, BlockPos pos, boolean miss) {
        super(location);
        this.pos = pos;
        this.miss = miss;
    }

    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}
