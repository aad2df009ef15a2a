/*
 * Keeps each player's mercy score in persistent player data, clamped to 0 through MERCY_MAX_SCORE,
 * alongside two static in-memory maps shared by all players. One map holds award cooldowns per
 * player, source and reason; the other holds pending spare checks for neutral mobs a player hurt.
 * The per-player tick decays the score and resolves spare checks whose window has passed, awarding
 * mercy when the mob is still alive and far enough away.
 */
package com.example.examplemod.common.worldresponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public final class MercyTracker {
    private static final String TAG_MERCY_SCORE = "det_world_response_mercy_score";

    /**
     * Keys have the form playerUuid:sourceUuid:reason and map to the earliest game time at which
     * the same award may be granted again.
     */
    private static final Map<String, Long> ACTION_COOLDOWNS = new HashMap<>();
    /**
     * The outer key is the player UUID and the inner key is the mob UUID, so hurting the same mob
     * again replaces its candidate and restarts its window.
     */
    private static final Map<UUID, Map<UUID, SpareCandidate>> SPARE_CANDIDATES = new HashMap<>();

    private MercyTracker() {
    }

    public static int getMercyScore(ServerPlayer player) {
        // Clamping on read as well as on write keeps any stored value inside the valid range.
        return Math.max(0, Math.min(WorldResponseProfile.MERCY_MAX_SCORE, player.getPersistentData().m_128451_(TAG_MERCY_SCORE)));
    }

    public static void setMercyScore(ServerPlayer player, int value) {
        player.getPersistentData().m_128405_(TAG_MERCY_SCORE, Math.max(0, Math.min(WorldResponseProfile.MERCY_MAX_SCORE, value)));
    }

    public static void addMercy(ServerPlayer player, int amount, @Nullable LivingEntity source, String reason) {
        if (amount <= 0) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        if (source != null) {
            // The cooldown applies only when a source entity is given; with a null source every
            // call adds to the score.
            String key = player.m_20148_() + ":" + source.m_20148_() + ":" + reason;
            long nextAllowed = ACTION_COOLDOWNS.getOrDefault(key, 0L);
            if (now < nextAllowed) {
                return;
            }
            // A call inside the window returns without touching the score. An accepted call stamps
            // the next allowed time before adding.
            ACTION_COOLDOWNS.put(key, now + WorldResponseProfile.MERCY_ACTION_COOLDOWN_TICKS);
        }

        setMercyScore(player, getMercyScore(player) + amount);
    }

    public static void reduceMercy(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return;
        }

        setMercyScore(player, getMercyScore(player) - amount);
    }

    public static boolean hasMercyAura(ServerPlayer player, int love) {
        return WorldResponseProfile.canHaveMercyAura(love, getMercyScore(player));
    }

    public static void noteDamagedNeutral(ServerPlayer player, LivingEntity victim) {
        if (victim instanceof NeutralMob && victim instanceof Mob) {
            long expireAt = player.m_9236_().m_46467_() + WorldResponseProfile.SPARE_WINDOW_TICKS;
            SPARE_CANDIDATES
                    .computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>())
                    .put(victim.m_20148_(), new SpareCandidate(victim.m_20148_(), player.m_284548_().m_46472_(), expireAt));
        }
    }

    public static void removeSpareCandidate(ServerPlayer player, LivingEntity victim) {
        Map<UUID, SpareCandidate> candidates = SPARE_CANDIDATES.get(player.m_20148_());
        if (candidates == null) {
            return;
        }

        candidates.remove(victim.m_20148_());
    }

    /**
     * Slowly decays the mercy score over time.
     * Also checks delayed spare candidates.
     */
    public static void tick(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        if (player.f_19797_ % 20 == 0) {
            // Decay happens once every 6000 ticks of the player counter.
            if (getMercyScore(player) > 0 && player.f_19797_ % 6000 == 0) {
                // Each decay removes a single point, so a score of 10 with no new mercy takes
                // 60000 counter ticks to reach 0.
                reduceMercy(player, 1);
            }
        }

        Map<UUID, SpareCandidate> candidates = SPARE_CANDIDATES.get(player.m_20148_());
        if (candidates == null || candidates.isEmpty()) {
            return;
        }

        Iterator<SpareCandidate> iterator = candidates.values().iterator();
        while (iterator.hasNext()) {
            SpareCandidate candidate = iterator.next();
            // Candidates still inside their window are kept. Every expired candidate is removed
            // after it is evaluated, whether or not mercy was given.
            if (now < candidate.expireAt) {
                continue;
            }

            ServerLevel level = player.f_8924_.m_129880_(candidate.dimension);
            // If the recorded dimension no longer resolves to a level, the candidate is dropped
            // without an award.
            if (level == null) {
                iterator.remove();
                continue;
            }

            // The mob must be found by UUID in the recorded dimension and pass m_6084_. The
            // distance test compares squared values, and the award of 4 still goes through the
            // spared_neutral cooldown.
            if (level.m_8791_(candidate.mobUuid) instanceof Mob mob && mob.m_6084_()) {
                double required = WorldResponseProfile.SPARE_BACK_AWAY_DISTANCE;
                if (mob.m_20280_(player) >= required * required) {
                    addMercy(player, 4, mob, "spared_neutral");
                }
            }

            iterator.remove();
        }
    }

    private record SpareCandidate(UUID mobUuid, ResourceKey<Level> dimension, long expireAt) {
    }
}
