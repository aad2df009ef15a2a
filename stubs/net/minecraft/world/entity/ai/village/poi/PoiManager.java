// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A level's points of interest: the bells set in the level (the flat world starts with none). */
public class PoiManager {
    private static final Holder<PoiType> BELL = new Holder<>(new PoiType(), PoiTypes.f_218061_);

    /** Which points count by occupancy. */
    public enum Occupancy {
        ANY
    }

    private final ServerLevel level;

    public PoiManager(ServerLevel level) {
        this.level = level;
    }

    /** findClosest(typeFilter, origin, radius, occupancy): the nearest point passing the filter within radius blocks. */
    public Optional<BlockPos> m_27192_(Predicate<Holder<PoiType>> filter, BlockPos origin, int radius, Occupancy occupancy) {
        if (!filter.test(BELL)) {
            return Optional.empty();
        }
        BlockPos best = null;
        double bestDist = (double) radius * radius;
        for (Map.Entry<BlockPos, BlockState> e : level.standinChangedBlocks().entrySet()) {
            if (e.getValue().m_60713_(Blocks.f_50680_)) {
                double d = e.getKey().m_123331_(origin);
                if (d <= bestDist) {
                    bestDist = d;
                    best = e.getKey();
                }
            }
        }
        return Optional.ofNullable(best);
    }
}
