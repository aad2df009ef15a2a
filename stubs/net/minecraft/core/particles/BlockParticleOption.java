// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** A particle drawn from a block's look (e.g. block dust). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }

    @Override public String toString() { return type + "[" + state + "]"; }
}
