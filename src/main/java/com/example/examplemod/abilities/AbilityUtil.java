package com.example.examplemod.abilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class AbilityUtil {

    private AbilityUtil() {}

    /** Teleports the player and forces a position sync. */
    public static void forceTeleport(ServerLevel level, ServerPlayer player, double x, double y, double z) {
        // Clear movement and fall distance
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;

        player.m_8999_(level, x, y, z, player.m_146908_(), player.m_146909_());

        // Also send a forced position packet when we have a connection.
        if (player.f_8906_ != null) {
            player.f_8906_.m_9774_(x, y, z, player.m_146908_(), player.m_146909_());
        }
    }

    /**
     * - If there is a 2-high safe spot nearby, teleport there.
     * - Otherwise break the blocks at feet and head if breakable, then teleport.
     *   (Unbreakable blocks such as bedrock stay.)
     */
    public static void safeTeleportOrDig(ServerLevel level, ServerPlayer player, double targetX, double targetZ) {
        int bx = (int) Math.floor(targetX);
        int bz = (int) Math.floor(targetZ);

        // Start from nearest surface-ish block
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // Clamping to [min + 2, max - 3] keeps the start inside exactly the range isSafeTwoHigh
        // accepts, so the dig fallback stays within the same bounds.
        int startY = clamp(surfaceY + 1, level.m_141937_() + 2, level.m_151558_() - 3);

        // Try to find a safe foot position nearby (square rings)
        BlockPos baseFeet = new BlockPos(bx, startY, bz);

        // Searches up to 6 blocks out, and the first spot found wins.
        BlockPos safe = findSafeTwoHighSpot(level, baseFeet, 6);
        if (safe != null) {
            // Adding 0.5 centres the player in the block column.
            forceTeleport(level, player, safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
            return;
        }

        // If none, dig: remove the block at feet and head if breakable.
        BlockPos feet = baseFeet;
        BlockPos head = feet.m_7494_();

        breakIfPossible(level, head);
        breakIfPossible(level, feet);

        // Teleport anyway
        forceTeleport(level, player, feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
    }

    /** Light particle hint around the player. */
    public static void spawnDeadCalmHintParticles(ServerLevel level, ServerPlayer player) {
        level.m_8767_(
                ParticleTypes.f_123783_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                2,
                0.2, 0.3, 0.2,
                0.01
        );
    }

    /**
     * Scans square rings outward, where r = 0 is the base column alone, so a closer column always
     * wins. With radius 6 that is 169 columns, each with up to 9 heights.
     */
    private static BlockPos findSafeTwoHighSpot(ServerLevel level, BlockPos baseFeet, int radius) {
        int baseX = baseFeet.m_123341_();
        int baseZ = baseFeet.m_123343_();

        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skips interior cells, which the smaller rings already covered.
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;

                    int x = baseX + dx;
                    int z = baseZ + dz;

                    int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    int y = clamp(surfaceY + 1, level.m_141937_() + 2, level.m_151558_() - 3);

                    BlockPos feet = new BlockPos(x, y, z);

                    // prefer exact
                    if (isSafeTwoHigh(level, feet)) return feet;

                    // try small vertical scan (cliffs)
                    for (int dy = 1; dy <= 4; dy++) {
                        BlockPos up = feet.m_6630_(dy);
                        if (isSafeTwoHigh(level, up)) return up;

                        BlockPos down = feet.m_6625_(dy);
                        if (isSafeTwoHigh(level, down)) return down;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isSafeTwoHigh(ServerLevel level, BlockPos feet) {
        int y = feet.m_123342_();
        // These bounds keep the floor and head positions in range, and the ±4 vertical scan relies
        // on them.
        if (y <= level.m_141937_() + 1) return false;
        if (y >= level.m_151558_() - 2) return false;

        BlockPos head = feet.m_7494_();
        BlockPos floor = feet.m_7495_();

        BlockState floorState = level.m_8055_(floor);
        if (floorState.m_60795_()) return false;
        if (!floorState.m_60819_().m_76178_()) return false;

        return level.m_8055_(feet).m_60795_() && level.m_8055_(head).m_60795_();
    }

    private static void breakIfPossible(ServerLevel level, BlockPos pos) {
        BlockState st = level.m_8055_(pos);
        if (st.m_60795_()) return;

        if (st.m_60800_(level, pos) < 0.0F) return; // unbreakable

        // Remove without drops
        level.m_46961_(pos, false);
    }

    /**
     * Expects min <= max.
     */
    private static int clamp(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
