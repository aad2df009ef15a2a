/*
 * Keeps a per-player pressure budget that refills over game time and is spent through tryConsume.
 * State lives in a static map keyed by the player's UUID. Every public read or spend first calls
 * recover, which lazily adds the per-tick recovery rate times the ticks elapsed, capped at the
 * capacity from MobPsychicTuning. Entries are removed when Mob is inactive on tick, and on logout,
 * dimension change, death and server stop. The next access after a removal starts again with a
 * full budget.
 */
package com.example.examplemod.mob.server;

import com.example.examplemod.Determinant;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.server.transform.MobQuestionPhase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobExtractionPressureService {
    /**
     * Holds one State per player UUID. A missing entry means the next access creates one and fills
     * it to capacity.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private MobExtractionPressureService() {
    }

    public static void tick(ServerPlayer player, IMobPlayerData data, MobQuestionPhase phase) {
        if (!data.isMobActive()) {
            cleanupForOwner(player);
            return;
        }

        State state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new State());
        recover(player, data, phase, state);
        double capacity = MobPsychicTuning.getExtractionBudgetCapacity(data);
        // recover returns early without capping when no game time has passed. The clamp here
        // therefore enforces a capacity that shrank since the last update.
        if (state.availablePressure > capacity) {
            state.availablePressure = capacity;
        }
    }

    public static boolean tryConsume(ServerPlayer player, IMobPlayerData data, MobQuestionPhase phase, double cost) {
        // A zero or negative cost always succeeds and does not create or recover any state.
        if (cost <= 0.0D) {
            return true;
        }

        State state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new State());
        recover(player, data, phase, state);
        // The 0.0001 tolerance lets a cost that equals the stored amount succeed despite
        // floating-point drift. For example, 4.99995 available against a cost of 5 passes, and the
        // max below stores 0 instead of a negative number.
        if (state.availablePressure + 0.0001D < cost) {
            return false;
        }

        state.availablePressure = Math.max(0.0D, state.availablePressure - cost);
        return true;
    }

    public static double getAvailabilityRatio(ServerPlayer player, IMobPlayerData data, MobQuestionPhase phase) {
        State state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new State());
        recover(player, data, phase, state);
        // Capacity is floored at 1 so the division cannot be by zero, and the ratio is kept in
        // 0..1. For example, 30 available with a capacity of 60 gives 0.5.
        double capacity = Math.max(1.0D, MobPsychicTuning.getExtractionBudgetCapacity(data));
        return Math.max(0.0D, Math.min(1.0D, state.availablePressure / capacity));
    }

    public static void cleanupForOwner(ServerPlayer player) {
        cleanupForOwner(player.m_20148_());
    }

    public static void cleanupForOwner(UUID ownerUuid) {
        STATES.remove(ownerUuid);
    }

    public static void clearAll() {
        STATES.clear();
    }

    private static void recover(ServerPlayer player, IMobPlayerData data, MobQuestionPhase phase, State state) {
        long gameTime = player.m_9236_().m_46467_();
        double capacity = MobPsychicTuning.getExtractionBudgetCapacity(data);
        // On first access the budget starts full and the current time is recorded, with no
        // recovery added.
        if (!state.initialized) {
            state.initialized = true;
            state.lastGameTime = gameTime;
            state.availablePressure = capacity;
            return;
        }

        // Nothing happens when time has not advanced, whether in the same tick or because the
        // clock went backwards, and lastGameTime stays unchanged.
        if (gameTime <= state.lastGameTime) {
            return;
        }

        long elapsed = gameTime - state.lastGameTime;
        state.lastGameTime = gameTime;
        double recoveryPerTick = MobPsychicTuning.getExtractionBudgetRecoveryPerTick(data, phase);
        // For example, 10 stored, 0.5 recovered per tick and 40 elapsed ticks give 30, then capped
        // at capacity.
        state.availablePressure = Math.min(capacity, state.availablePressure + (recoveryPerTick * elapsed));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        cleanupForOwner(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        cleanupForOwner(player);
    }

    /**
     * LOWEST priority lets this handler see a cancellation made by earlier handlers. A cancelled
     * death keeps the budget.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        cleanupForOwner(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerStopping(ServerStoppingEvent event) {
        if (!STATES.isEmpty()) {
            Determinant.LOGGER.debug("Clearing {} Mob extraction pressure states", STATES.size());
        }
        clearAll();
    }

    private static final class State {
        private boolean initialized;
        private long lastGameTime;
        private double availablePressure;
    }
}
