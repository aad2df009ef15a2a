/*
 * Adds periodic particle effects around a player, scaled by the player's power mode and percent.
 * tick runs only on ticks picked by a cadence, then turns the data into a strength; a strength of
 * 0.01 or below ends the pass. It then runs the ground pass and the ambient pass in that order.
 * The ground pass picks a few columns near the player. In each column it scans for a surface block
 * with air above it and emits block particles there. The ambient pass emits particles at about
 * mid-height of the player. No state is kept between calls.
 */
package com.example.examplemod.mob.server;

import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class MobPresenceService {
    /**
     * Upper bound for getGroundSampleCount; the lower bound there is 1.
     */
    private static final int MAX_GROUND_SAMPLES = 4;

    private MobPresenceService() {
    }

    public static void tick(ServerPlayer player, IMobPlayerData data) {
        if (!shouldRunThisTick(player, data)) {
            return;
        }

        // QUESTION and HUNDRED return fixed values of 1.0 and 0.92, so only percent-driven
        // strength can fail the next check.
        double strength = getPresenceStrength(data);
        if (strength <= 0.01D) {
            return;
        }

        emitGroundDisturbance(player, data, strength);
        emitAmbientStrain(player, data, strength);
    }

    private static void emitGroundDisturbance(ServerPlayer player, IMobPlayerData data, double strength) {
        ServerLevel level = player.m_284548_();
        int samples = getGroundSampleCount(data, strength);
        // Worked examples: strength 0.5 outside QUESTION gives 1.4 + 2.4 = 3.8; QUESTION gives 1.4
        // + 4.8 + 1.2 = 7.4.
        double radius = 1.4D + strength * 4.8D + (data.getMode() == MobPowerMode.QUESTION ? 1.2D : 0.0D);

        for (int i = 0; i < samples; i++) {
            // Each sample scans a fresh column, so one pass can touch several blocks; a null
            // column is skipped without retrying.
            BlockPos disturbed = findDisturbedSurface(player, radius);
            if (disturbed == null) {
                continue;
            }

            BlockState state = level.m_8055_(disturbed);
            // findDisturbedSurface returns pos.m_7949_() rather than the position it tested, so
            // the state here is read and checked again.
            if (!canDisturbState(level, disturbed, state)) {
                continue;
            }

            // Particles start 0.55 above the point given by Vec3.m_82512_ for the block.
            Vec3 center = Vec3.m_82512_(disturbed).m_82520_(0.0D, 0.55D, 0.0D);
            // QUESTION keeps one particle per sample, because its sample count is already higher.
            int particleCount = data.getMode() == MobPowerMode.QUESTION
                    ? 1
                    : 1 + Mth.m_14143_((float) (strength * 2.0D));
            level.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    particleCount,
                    0.18D,
                    0.05D,
                    0.18D,
                    data.getMode() == MobPowerMode.QUESTION ? 0.01D : 0.025D
            );

            // An extra particle is added for blocks in any of the three tags, or for blocks whose
            // m_60800_ value is at most 0.8.
            if (state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13041_) || state.m_204336_(BlockTags.f_13104_) || state.m_60800_(level, disturbed) <= 0.8F) {
                level.m_8767_(
                        ParticleTypes.f_123796_,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        1,
                        0.08D,
                        0.04D,
                        0.08D,
                        0.0D
                );
            }
        }
    }

    /**
     * Only one branch runs. QUESTION returns first, so it never reaches the HUNDRED/percent
     * branch. Outside the special modes, a percent below 40 emits nothing.
     */
    private static void emitAmbientStrain(ServerPlayer player, IMobPlayerData data, double strength) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);

        if (data.getMode() == MobPowerMode.QUESTION) {
            int count = 2 + Mth.m_14143_((float) (strength * 2.0D));
            level.m_8767_(ParticleTypes.f_123783_, center.f_82479_, center.f_82480_, center.f_82481_, count, 0.65D, 0.35D, 0.65D, 0.0D);
            return;
        }

        // A percent of 80 or more gives the same output as HUNDRED mode.
        if (data.getMode() == MobPowerMode.HUNDRED || data.getPercent() >= 80) {
            level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.32D, 0.18D, 0.32D, 0.0D);
            level.m_8767_(ParticleTypes.f_123783_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.45D, 0.22D, 0.45D, 0.0D);
            return;
        }

        if (data.getPercent() >= 40) {
            level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.2D, 0.12D, 0.2D, 0.0D);
        }
    }

    /**
     * The two offsets come from separate m_188500_ draws, centred by subtracting 0.5 and scaled by
     * twice the radius. The base is one block above the player's position.
     */
    private static BlockPos findDisturbedSurface(ServerPlayer player, double radius) {
        ServerLevel level = player.m_284548_();
        int offsetX = Mth.m_14107_((player.m_217043_().m_188500_() - 0.5D) * radius * 2.0D);
        int offsetZ = Mth.m_14107_((player.m_217043_().m_188500_() - 0.5D) * radius * 2.0D);
        BlockPos base = player.m_20183_().m_7918_(offsetX, 1, offsetZ);

        // Scans seven heights from top to bottom, so the highest block that qualifies is returned.
        for (int dy = 2; dy >= -4; dy--) {
            BlockPos pos = base.m_7918_(0, dy, 0);
            BlockState state = level.m_8055_(pos);
            // The block above must pass m_60795_ and have an empty fluid state (m_76178_), as well
            // as passing canDisturbState.
            if (canDisturbState(level, pos, state) && level.m_8055_(pos.m_7494_()).m_60795_() && level.m_6425_(pos.m_7494_()).m_76178_()) {
                return pos.m_7949_();
            }
        }

        return null;
    }

    /**
     * Rejects states in this order: m_60795_ true, m_155947_ true, a non-empty fluid, a negative
     * m_60800_, or an INVISIBLE render shape. What remains passes if m_83281_ is false for its
     * shape or it carries one of the two tags.
     */
    private static boolean canDisturbState(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_()) {
            return false;
        }
        if (state.m_155947_()) {
            return false;
        }
        if (!state.m_60819_().m_76178_()) {
            return false;
        }
        if (state.m_60800_(level, pos) < 0.0F) {
            return false;
        }
        if (state.m_60799_() == RenderShape.INVISIBLE) {
            return false;
        }
        return state.m_60812_(level, pos).m_83281_() == false
                || state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_13041_);
    }

    private static boolean shouldRunThisTick(ServerPlayer player, IMobPlayerData data) {
        int cadence = getCadence(data);
        // Adding m_19879_ offsets each player's phase, so players don't all fire on the same tick.
        // floorMod keeps the result non-negative. Example: cadence 12 with a sum of 108 gives 0,
        // so the pass runs.
        return Math.floorMod(player.f_19797_ + player.m_19879_(), cadence) == 0;
    }

    /**
     * HUNDRED mode is not checked here, so its cadence follows percent. QUESTION uses 6; percent
     * 100 and up uses 7, down to 20 below percent 20.
     */
    private static int getCadence(IMobPlayerData data) {
        if (data.getMode() == MobPowerMode.QUESTION) {
            return 6;
        }

        int percent = data.getPercent();
        if (percent >= 100) {
            return 7;
        }
        if (percent >= 80) {
            return 8;
        }
        if (percent >= 60) {
            return 10;
        }
        if (percent >= 40) {
            return 12;
        }
        if (percent >= 20) {
            return 15;
        }
        return 20;
    }

    /**
     * QUESTION replaces the formula with 2 + Mth.m_14143_(strength). Either result then goes
     * through Mth.m_14045_ with bounds 1 and MAX_GROUND_SAMPLES.
     */
    private static int getGroundSampleCount(IMobPlayerData data, double strength) {
        int samples = 1 + Mth.m_14143_((float) (strength * 2.5D));
        if (data.getMode() == MobPowerMode.QUESTION) {
            samples = 2 + Mth.m_14143_((float) strength);
        }
        return Mth.m_14045_(samples, 1, MAX_GROUND_SAMPLES);
    }

    /**
     * Outside the special modes, the value is percent / 100.0 passed through Mth.m_14008_ with
     * bounds 0 and 1.
     */
    private static double getPresenceStrength(IMobPlayerData data) {
        if (data.getMode() == MobPowerMode.QUESTION) {
            return 1.0D;
        }
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return 0.92D;
        }
        return Mth.m_14008_(data.getPercent() / 100.0D, 0.0D, 1.0D);
    }
}
