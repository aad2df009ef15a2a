package com.example.examplemod.abilities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Chooses which finisher to run.
 *
 * Rules:
 * 1) If the estimated next strike kills the target (health + absorption), execute.
 * 2) Otherwise pick Aerial (airborne, high streak) or Cleave based on killstreak.
 */
public final class FinisherResolver {

    // Killstreak thresholds
    private static final int CLEAVE_MIN_STREAK = 15;
    private static final int AERIAL_MIN_STREAK = 20;

    private FinisherResolver() {}

    public static FinisherType resolve(ServerPlayer player, LivingEntity target, int lv) {
        if (target == null || !target.m_6084_()) return null;

        float nextStrike = estimateNextStrikeDamage(player, lv);
        float effectiveHp = target.m_21223_() + target.m_6103_();

        // Execution is checked first and ignores the killstreak. Absorption counts toward
        // effective health.
        if (effectiveHp <= nextStrike) {
            return FinisherType.EXECUTION;
        }

        int streak = player.getPersistentData().m_128451_("det_real_knife_killstreak");

        // Aerial when airborne with a high enough streak, otherwise cleave
        if (!player.m_20096_() && streak >= AERIAL_MIN_STREAK) {
            return FinisherType.AERIAL;
        }
        // Aerial is tested first, so airborne players at streak 20 or more never get Cleave.
        // Returning null means no finisher applies.
        if (streak >= CLEAVE_MIN_STREAK) {
            return FinisherType.CLEAVE;
        }
        return null;
    }

    /**
     * For example, attack 7 at LV 15 gives 7 + 15 + 5 + 8 = 35. LV 0 or below adds nothing.
     */
    private static float estimateNextStrikeDamage(ServerPlayer player, int lv) {
        // approximate next hit: attack damage plus an LV bonus
        double base = player.m_21133_(Attributes.f_22281_);
        float extra = 0.0f;
        if (lv > 0) {
            extra += (float) lv;        // small baseline
            if (lv >= 10) extra += 5f;
            if (lv >= 15) extra += 8f;
        }
        return (float) base + extra;
    }
}
