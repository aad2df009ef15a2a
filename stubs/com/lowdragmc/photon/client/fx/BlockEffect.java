// Stand-in for Photon: plain replacement so the mod runs without the library.
package com.lowdragmc.photon.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** An effect played at a block. Nothing is drawn: started effects are kept in STARTED. */
public class BlockEffect {
    /** Every effect started so far, in order. */
    public static final List<BlockEffect> STARTED = new ArrayList<>();

    public final FX fx;
    public final Level level;
    public final BlockPos pos;
    /** Whether the effect ends when the block at pos changes. */
    public boolean checkState = true;

    public BlockEffect(FX fx, Level level, BlockPos pos) {
        this.fx = fx;
        this.level = level;
        this.pos = pos;
    }

    public BlockEffect setCheckState(boolean checkState) {
        this.checkState = checkState;
        return this;
    }

    public void start() {
        STARTED.add(this);
    }
}
