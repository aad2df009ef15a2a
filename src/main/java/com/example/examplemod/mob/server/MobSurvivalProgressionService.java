/*
 * Raises and lowers a player's Mob percent on the server according to combat and calm. Forge
 * handlers award percent for damage taken, and onAbilityUsed awards it for abilities. tick, called
 * per player, runs a hostile scan every 30 ticks and removes one percent every 60 ticks once
 * things are calm. Per-player timers live in the static RUNTIME map keyed by UUID. awardPercent
 * and applyHostilePressure refresh the timers that shouldDecay reads, and logout, dimension
 * change, death, server stop or a non-Mob player drop the entry.
 */
package com.example.examplemod.mob.server;

import com.example.examplemod.Determinant;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.mob.ability.MobAbilityType;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobSurvivalProgressionService {
    private static final double DAMAGE_GAIN_PER_POINT = 0.6D;
    private static final float LARGE_HIT_THRESHOLD = 6.0F;
    private static final int LARGE_HIT_BONUS = 2;
    private static final int EXPLOSION_BONUS = 2;
    private static final int NEAR_DEATH_BONUS = 5;

    private static final int HOSTILE_SCAN_RADIUS = 14;
    private static final int HOSTILE_SCAN_VERTICAL = 6;
    private static final int HOSTILE_PULSE_TICKS = 30;
    private static final int CALM_DECAY_DELAY_TICKS = 120;
    private static final int CALM_DECAY_TICKS = 60;
    private static final int HUNDRED_HOLD_TICKS = 200;

    /**
     * Entries are created lazily by tick or awardPercent and come back with zeroed times after
     * removal.
     */
    private static final Map<UUID, RuntimeState> RUNTIME = new HashMap<>();

    private MobSurvivalProgressionService() {
    }

    public static void tick(ServerPlayer player, IMobPlayerData data) {
        if (!PlayerCharacterState.isMob(player)) {
            RUNTIME.remove(player.m_20148_());
            return;
        }

        // A fresh entry has nextThreatPulseGameTime 0, so its first tick runs a hostile pulse at
        // once.
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.m_20148_(), ignored -> new RuntimeState());
        long gameTime = player.m_9236_().m_46467_();

        // lastMode starts as NORMAL, so a player first seen in HUNDRED also records the entry time
        // here, which starts the 200-tick hold before decay.
        if (runtime.lastMode != data.getMode()) {
            if (data.getMode() == MobPowerMode.HUNDRED) {
                runtime.hundredEnteredGameTime = gameTime;
                runtime.lastStressGameTime = gameTime;
            } else if (data.getMode() == MobPowerMode.QUESTION) {
                runtime.lastStressGameTime = gameTime;
            }
            runtime.lastMode = data.getMode();
        }

        if (gameTime >= runtime.nextThreatPulseGameTime) {
            runtime.nextThreatPulseGameTime = gameTime + HOSTILE_PULSE_TICKS;
            applyHostilePressure(player, data, runtime, gameTime);
        }

        // Each decay step removes one percent and then waits CALM_DECAY_TICKS before the next
        // step.
        if (shouldDecay(data, runtime, gameTime)) {
            MobPercentageSystem.addPercent(player, -1);
            runtime.nextDecayGameTime = gameTime + CALM_DECAY_TICKS;
        }

        // Drops the entry once percent is zero, the Mob is inactive and more than 240 ticks have
        // passed since the last stress.
        if (data.getPercent() <= 0 && !data.isMobActive() && runtime.isIdle(gameTime)) {
            RUNTIME.remove(player.m_20148_());
        }
    }

    public static void onAbilityUsed(ServerPlayer player, IMobPlayerData data, MobAbilityType abilityType) {
        if (!PlayerCharacterState.isMob(player)) {
            return;
        }

        // The switch lists each ability type with no default, so a new type needs its gain added
        // here.
        int gain = switch (abilityType) {
            case TELEKINETIC_GRAB -> 1;
            case PSYCHIC_CRUSH -> 1;
            case REPULSION_WAVE -> 1;
            case TERRAIN_UPLIFT -> 2;
            case PSYCHIC_BARRAGE -> 2;
            case PSYCHIC_IMPLOSION -> 3;
        };

        awardPercent(player, gain, "ability:" + abilityType.name().toLowerCase());
    }

    /**
     * LOWEST priority runs after the other handlers, so the amount read is whatever they left.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().f_46443_) {
            return;
        }
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }
        if (!PlayerCharacterState.isMob(player)) {
            return;
        }

        float damage = event.getAmount();
        // Hits of 0.25 or less award nothing.
        if (damage <= 0.25F) {
            return;
        }

        // Base gain is one plus 0.6 per damage point, bounded to 1..10. Example: 10 damage gives 1
        // + 6 = 7, and reaching LARGE_HIT_THRESHOLD adds 2, so 9 before the tag and near-death
        // bonuses.
        int gain = Mth.m_14045_(
                1 + Mth.m_14143_((float) (damage * DAMAGE_GAIN_PER_POINT)),
                1,
                10
        );

        if (damage >= LARGE_HIT_THRESHOLD) {
            gain += LARGE_HIT_BONUS;
        }
        if (event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
            gain += EXPLOSION_BONUS;
        }

        // The health left after this hit is checked against a quarter of max health, never less
        // than 4, for the near-death bonus.
        float remainingHealth = player.m_21223_() - damage;
        float nearDeathThreshold = Math.max(4.0F, player.m_21233_() * 0.25F);
        if (remainingHealth <= nearDeathThreshold) {
            gain += NEAR_DEATH_BONUS;
        }

        awardPercent(player, gain, "damage");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RUNTIME.remove(player.m_20148_());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RUNTIME.remove(player.m_20148_());
        }
    }

    /**
     * Canceled deaths keep the entry; LOWEST priority lets earlier handlers cancel first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            RUNTIME.remove(player.m_20148_());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerStopping(ServerStoppingEvent event) {
        RUNTIME.clear();
    }

    /**
     * QUESTION mode skips the scan but still refreshes the stress timers, so the entry never goes
     * idle.
     */
    private static void applyHostilePressure(ServerPlayer player, IMobPlayerData data, RuntimeState runtime, long gameTime) {
        if (data.getMode() == MobPowerMode.QUESTION) {
            runtime.lastStressGameTime = gameTime;
            runtime.nextDecayGameTime = gameTime + CALM_DECAY_TICKS;
            return;
        }

        double radiusSq = HOSTILE_SCAN_RADIUS * HOSTILE_SCAN_RADIUS;
        // The box reaches 14 blocks out on two axes and 6 on the other. The squared-distance check
        // then keeps only monsters within 196.
        AABB box = player.m_20191_().m_82377_(HOSTILE_SCAN_RADIUS, HOSTILE_SCAN_VERTICAL, HOSTILE_SCAN_RADIUS);
        int hostileCount = 0;
        double closestDistanceSq = Double.MAX_VALUE;

        for (Monster monster : player.m_284548_().m_6443_(Monster.class, box, LivingEntity::m_6084_)) {
            double distanceSq = player.m_20280_(monster);
            if (distanceSq > radiusSq) {
                continue;
            }
            hostileCount++;
            closestDistanceSq = Math.min(closestDistanceSq, distanceSq);
            // Counting stops at 8, past the top tier of 6, so the closest distance covers only the
            // monsters counted.
            if (hostileCount >= 8) {
                break;
            }
        }

        if (hostileCount <= 0) {
            return;
        }

        // Gain is 1, plus one each for reaching 3 and 6 hostiles, one if the nearest is within 5
        // blocks (25 squared) and one at or below 35% health, so 5 at most.
        int gain = 1;
        if (hostileCount >= 3) {
            gain++;
        }
        if (hostileCount >= 6) {
            gain++;
        }
        if (closestDistanceSq <= 25.0D) {
            gain++;
        }
        if (player.m_21223_() <= player.m_21233_() * 0.35F) {
            gain++;
        }

        awardPercent(player, gain, "hostile_pressure");
        runtime.lastStressGameTime = gameTime;
        runtime.nextDecayGameTime = gameTime + CALM_DECAY_TICKS;
    }

    /**
     * Decay needs an active Mob with positive percent outside QUESTION mode. It also needs 200
     * ticks since entering HUNDRED, 120 calm ticks since the last stress, and the scheduled decay
     * time reached.
     */
    private static boolean shouldDecay(IMobPlayerData data, RuntimeState runtime, long gameTime) {
        if (!data.isMobActive()) {
            return false;
        }
        if (data.getPercent() <= 0) {
            return false;
        }
        if (data.getMode() == MobPowerMode.QUESTION) {
            return false;
        }
        if (data.getMode() == MobPowerMode.HUNDRED && gameTime - runtime.hundredEnteredGameTime < HUNDRED_HOLD_TICKS) {
            return false;
        }
        if (gameTime - runtime.lastStressGameTime < CALM_DECAY_DELAY_TICKS) {
            return false;
        }
        return gameTime >= runtime.nextDecayGameTime;
    }

    private static void awardPercent(ServerPlayer player, int amount, String reason) {
        // Zero or negative amounts are ignored, so this path never lowers percent.
        if (amount <= 0) {
            return;
        }
        MobPercentageSystem.addPercent(player, amount);
        // Creates the entry if it is absent, so a gain arriving before the next tick still resets
        // the timers.
        RuntimeState runtime = RUNTIME.computeIfAbsent(player.m_20148_(), ignored -> new RuntimeState());
        long gameTime = player.m_9236_().m_46467_();
        runtime.lastStressGameTime = gameTime;
        runtime.nextDecayGameTime = gameTime + CALM_DECAY_TICKS;
        Determinant.LOGGER.debug("Mob percent +{} for {} ({})", amount, player.m_6302_(), reason);
    }

    private static final class RuntimeState {
        private MobPowerMode lastMode = MobPowerMode.NORMAL;
        private long lastStressGameTime;
        private long nextThreatPulseGameTime;
        private long nextDecayGameTime;
        private long hundredEnteredGameTime;

        /**
         * Idle means more than 240 ticks (twice the calm delay) without stress.
         */
        private boolean isIdle(long gameTime) {
            return gameTime - lastStressGameTime > CALM_DECAY_DELAY_TICKS * 2L;
        }
    }
}
