/*
 * Drives the server-side cinematics and world effects of a player's active mob power, keeping one
 * RuntimeState per player in a static map keyed by UUID. tick runs each update. In HUNDRED mode it
 * steps a timed entry cinematic and fires periodic ground fractures. In QUESTION mode it steps a
 * longer entry cinematic, then cycles looping phases, and on every call it pushes nearby
 * projectiles and mobs. onStateChanged turns mode transitions into enter and exit calls,
 * syncPlayerState resends client effects for the current mode, and the cleanup methods cancel
 * camera, bars, input lock and effects. Entry timers hold -1 when no cinematic is running.
 */
package com.example.examplemod.mob.server.transform;

import com.example.examplemod.Determinant;
import com.example.examplemod.integration.CmdCamUtil;
import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.fx.MobCinematicEvent;
import com.example.examplemod.mob.server.MobExtractionPressureService;
import com.example.examplemod.mob.server.MobPsychicFieldService;
import com.example.examplemod.mob.server.MobPsychicTuning;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.debris.MobDebrisController;
import com.example.examplemod.network.ModNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MobTransformationController {
    private static final boolean DEBUG_DIAGNOSTICS = true;
    /**
     * Length in ticks of the 100% entry cinematic. It is sent as the burst and bar duration and is
     * the elapsed time at which tickHundredState ends the sequence. The input lock sent alongside
     * is shorter, 84 against 112 ticks.
     */
    private static final int HUNDRED_ENTRY_TICKS = 112;
    private static final int HUNDRED_INPUT_LOCK_TICKS = 84;
    /**
     * Length of the ??? entry cinematic. tickQuestionEntrySequence ends it at this elapsed time,
     * and only after that can the looping phase timer run.
     */
    private static final int QUESTION_ENTRY_TICKS = 164;
    private static final int QUESTION_INPUT_LOCK_TICKS = 122;
    /**
     * Caps on how many projectiles and mobs one dominance pass may change. Entities skipped by the
     * distance check do not count toward these caps.
     */
    private static final int QUESTION_MAX_PROJECTILES = 40;
    private static final int QUESTION_MAX_MOBS = 28;

    /**
     * State is created lazily by tick, syncPlayerState and onStateChanged, and removed by
     * cleanupForOwner or on deactivation. Every access is static and unsynchronised.
     */
    private static final Map<UUID, RuntimeState> RUNTIME = new HashMap<>();

    private MobTransformationController() {
    }

    /**
     * An inactive player gets a full cleanup, so no stale cinematic or effect survives
     * deactivation. In QUESTION mode the entry sequence is stepped before the phase cycle, and
     * dominance is applied even while the entry cinematic is still running.
     */
    public static void tick(ServerPlayer player, IMobPlayerData data) {
        if (!data.isMobActive()) {
            cleanupForOwner(player);
            return;
        }

        RuntimeState state = RUNTIME.computeIfAbsent(player.m_20148_(), ignored -> new RuntimeState());
        state.mode = data.getMode();

        if (data.getMode() == MobPowerMode.HUNDRED) {
            tickHundredState(player, state);
        }

        if (data.getMode() == MobPowerMode.QUESTION) {
            tickQuestionEntrySequence(player, state);
            // While the entry cinematic runs, its start time is at least 0 and the phase cycle is
            // held. On the tick the entry reaches 164 ticks, the start time becomes -1 and the
            // phase timer is reset to now. That same call then enters tickQuestionPhase with 0
            // elapsed.
            if (state.questionEntryStartGameTime < 0L) {
                tickQuestionPhase(player, data, state);
            }
            enforceQuestionDominance(player, data, state);
        }
    }

    /**
     * Resends the client-facing effects for the current mode without replaying an entry cinematic.
     * QUESTION seeds the PRESSURE phase if none is set and resends the effect with a zero
     * duration. HUNDRED leaves everything as it is. Any other mode tears down the presentation but
     * keeps the map entry. Unlike cleanupForOwner, the inactive branch does not clear audio state.
     */
    public static void syncPlayerState(ServerPlayer player, IMobPlayerData data) {
        if (!data.isMobActive()) {
            RuntimeState removed = RUNTIME.remove(player.m_20148_());
            cleanupPresentation(player, removed);
            return;
        }

        RuntimeState state = RUNTIME.computeIfAbsent(player.m_20148_(), ignored -> new RuntimeState());
        state.mode = data.getMode();
        if (data.getMode() == MobPowerMode.QUESTION) {
            state.questionFxActive = true;
            if (state.questionPhase == null) {
                state.questionPhase = MobQuestionPhase.PRESSURE;
                state.questionPhaseStartGameTime = player.m_9236_().m_46467_();
            }
            ModNetworking.sendMobQuestionFx(player, true, 0);
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_PRESSURE, 1.0F);
        } else if (data.getMode() != MobPowerMode.HUNDRED) {
            cleanupPresentation(player, state);
        }
    }

    /**
     * Only the activity flag and the two modes are read; the percent values are unused here. Exits
     * run before enters, so a direct HUNDRED to QUESTION switch first ends the 100% cinematic and
     * resets its timers before the ??? cinematic starts.
     */
    public static void onStateChanged(
            ServerPlayer player,
            boolean oldActive,
            int oldPercent,
            MobPowerMode oldMode,
            boolean newActive,
            int newPercent,
            MobPowerMode newMode
    ) {
        if (!newActive) {
            cleanupForOwner(player);
            return;
        }

        RuntimeState state = RUNTIME.computeIfAbsent(player.m_20148_(), ignored -> new RuntimeState());
        state.mode = newMode;

        if (oldMode == MobPowerMode.HUNDRED && newMode != MobPowerMode.HUNDRED) {
            // A start time of 0 or more means the entry cinematic is still playing. The camera,
            // bars and input lock are therefore released with an interrupted reason before the
            // timers are cleared.
            if (state.hundredEntryStartGameTime >= 0L) {
                finishEntryCinematic(player, state, "100% cinematic interrupted");
            }
            exitHundredState(state);
        }
        if (oldMode == MobPowerMode.QUESTION && newMode != MobPowerMode.QUESTION) {
            exitQuestionMode(player, state);
        }

        if (oldMode != MobPowerMode.HUNDRED && newMode == MobPowerMode.HUNDRED) {
            // Coming from QUESTION, the 100% entry cinematic is not played. The player lands in
            // HUNDRED with only the periodic fracture rings from tickHundredState.
            if (oldMode != MobPowerMode.QUESTION) {
                debugRuntime(player, "entered 100%");
                enterHundredState(player, state);
            }
        }
        if (oldMode != MobPowerMode.QUESTION && newMode == MobPowerMode.QUESTION) {
            debugRuntime(player, "entered ???");
            enterQuestionMode(player, state);
        }
    }

    /**
     * Falls back to PRESSURE when there is no state or no phase, so callers never receive null.
     */
    public static MobQuestionPhase getQuestionPhase(ServerPlayer player) {
        RuntimeState state = RUNTIME.get(player.m_20148_());
        return state == null || state.questionPhase == null ? MobQuestionPhase.PRESSURE : state.questionPhase;
    }

    /**
     * Removes the entry first and then cleans up presentation from the removed object. It also
     * clears this player's audio state.
     */
    public static void cleanupForOwner(ServerPlayer player) {
        RuntimeState removed = RUNTIME.remove(player.m_20148_());
        cleanupPresentation(player, removed);
        MobAudioSyncController.cleanupForOwner(player);
    }

    /**
     * Drops every player's state at once without sending any cancel packets to clients.
     */
    public static void clearRuntime() {
        RUNTIME.clear();
        MobAudioSyncController.clearRuntime();
    }

    /**
     * Records the start time and stage 0, then fires an immediate release push. It sends the entry
     * events with their tick durations and starts the first camera shot.
     */
    private static void enterHundredState(ServerPlayer player, RuntimeState state) {
        state.hundredEntryStartGameTime = player.m_9236_().m_46467_();
        state.hundredEntryStage = 0;
        state.hundredEntryComplete = false;
        debugRuntime(player, "100% cinematic started");

        triggerHundredRelease(player);
        MobAudioSyncController.playCue(player, MobAudioCue.REALITY_DIM);
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.HUNDRED_ENTRY, 1.0F);
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.HUNDRED_STILLNESS, 1.0F);
        ModNetworking.sendMobHundredBurst(player, HUNDRED_ENTRY_TICKS);
        ModNetworking.sendCinematicBars(player, HUNDRED_ENTRY_TICKS);
        ModNetworking.sendCinematicInputLock(player, HUNDRED_INPUT_LOCK_TICKS);
        // With a start at game time 1000, the bars expire at 1112. cleanupPresentation sends a bar
        // cancel only while game time is still below this value.
        state.cinematicBarsExpireGameTime = player.m_9236_().m_46467_() + HUNDRED_ENTRY_TICKS;
        // Camera ownership is remembered so the camera is stopped only when this controller
        // actually started a shot.
        state.cinematicCameraOwned = startCameraShot(player, 1800, 1.8D, -0.25D, 42.0D);
    }

    /**
     * The stage guards are sequential ifs, so a late call can run several stages at once. For
     * example, an elapsed time of 60 reached at stage 0 fires stages 0, 1 and 2 in the same call.
     */
    private static void tickHundredState(ServerPlayer player, RuntimeState state) {
        // Staged entry cinematic, each stage fires once when its tick offset is reached
        if (state.hundredEntryStartGameTime >= 0L) {
            long elapsed = player.m_9236_().m_46467_() - state.hundredEntryStartGameTime;
            if (state.hundredEntryStage == 0 && elapsed >= 10L) {
                triggerGroundFractureRing(player, 10.0D, 14, 2);
                MobDebrisController.upliftTerrain(player, 6);
                state.hundredEntryStage = 1;
            }
            if (state.hundredEntryStage == 1 && elapsed >= 28L) {
                MobAudioSyncController.playCue(player, MobAudioCue.TELEKINETIC_GRAB);
                ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.HUNDRED_SURGE, 1.0F);
                triggerGroundFractureRing(player, 18.0D, 20, 3);
                MobDebrisController.upliftTerrain(player, 10);
                state.hundredEntryStage = 2;
            }
            if (state.hundredEntryStage == 2 && elapsed >= 50L) {
                triggerHundredRelease(player);
                MobAudioSyncController.playCue(player, MobAudioCue.PSYCHIC_SHOCKWAVE);
                ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.HUNDRED_REVEAL, 1.0F);
                // startCameraShot is evaluated before the OR, so the shot is always attempted.
                // Ownership then stays true if an earlier shot had started even when this one
                // fails.
                state.cinematicCameraOwned = startCameraShot(player, 2600, 18.0D, 14.0D, 86.0D) || state.cinematicCameraOwned;
                state.hundredEntryStage = 3;
            }
            if (state.hundredEntryStage == 3 && elapsed >= 78L) {
                triggerGroundFractureRing(player, 28.0D, 28, 4);
                MobDebrisController.upliftTerrain(player, 12);
                state.hundredEntryStage = 4;
            }
            // At 112 ticks the start time returns to -1, so this whole block is skipped on later
            // ticks. The camera, lock and bars are released through finishEntryCinematic.
            if (elapsed >= HUNDRED_ENTRY_TICKS) {
                state.hundredEntryStartGameTime = -1L;
                state.hundredEntryStage = 0;
                state.hundredEntryComplete = true;
                finishEntryCinematic(player, state, "100% cinematic completed");
            }
        }

        // An ambient ring fires whenever the sum of these two player values is divisible by 26.
        // floorMod keeps the test valid even for a negative sum. The radius is 14 plus 16 times a
        // value from the player's random source.
        if (Math.floorMod(player.f_19797_ + player.m_19879_(), 26) == 0) {
            triggerGroundFractureRing(player, 14.0D + player.m_217043_().m_188500_() * 16.0D, 12, 1);
        }
    }

    /**
     * Both the phase timer and the entry timer start now, and PRESSURE is set up front so
     * getQuestionPhase has a value during the cinematic. Owned debris is suspended for the
     * duration.
     */
    private static void enterQuestionMode(ServerPlayer player, RuntimeState state) {
        state.questionPhase = MobQuestionPhase.PRESSURE;
        state.questionPhaseStartGameTime = player.m_9236_().m_46467_();
        state.questionEntryStartGameTime = player.m_9236_().m_46467_();
        state.questionEntryStage = 0;
        state.questionEntryComplete = false;
        MobDebrisController.suspendOwnedDebris(player);
        MobAudioSyncController.playCue(player, MobAudioCue.REALITY_DIM);
        ModNetworking.sendMobQuestionFx(player, true, QUESTION_ENTRY_TICKS);
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_ENTRY, 1.0F);
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_STILLNESS, 1.0F);
        state.questionFxActive = true;
        debugRuntime(player, "??? cinematic started");
        ModNetworking.sendCinematicBars(player, QUESTION_ENTRY_TICKS);
        ModNetworking.sendCinematicInputLock(player, QUESTION_INPUT_LOCK_TICKS);
        // The bars expiry is tracked the same way as in the 100% entry, here using the 164-tick
        // duration.
        state.cinematicBarsExpireGameTime = player.m_9236_().m_46467_() + QUESTION_ENTRY_TICKS;
        state.cinematicCameraOwned = startCameraShot(player, 2600, 1.2D, -0.55D, 32.0D);
    }

    /**
     * Stages fire at 12, 36, 76 and 118 elapsed ticks, and the sequence ends at 164. Camera shots
     * at 76 and 118 keep ownership true if any shot has started.
     */
    private static void tickQuestionEntrySequence(ServerPlayer player, RuntimeState state) {
        if (state.questionEntryStartGameTime < 0L) {
            return;
        }

        long elapsed = player.m_9236_().m_46467_() - state.questionEntryStartGameTime;
        if (state.questionEntryStage == 0 && elapsed >= 12L) {
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_PRESSURE, 1.0F);
            triggerGroundFractureRing(player, 14.0D, 16, 2);
            state.questionEntryStage = 1;
        }
        if (state.questionEntryStage == 1 && elapsed >= 36L) {
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_GRAVITY_FAIL, 1.0F);
            MobDebrisController.upliftTerrain(player, 10);
            triggerGroundFractureRing(player, 24.0D, 22, 3);
            state.questionEntryStage = 2;
        }
        if (state.questionEntryStage == 2 && elapsed >= 76L) {
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_EXTRACTION_SURGE, 1.0F);
            MobAudioSyncController.playCue(player, MobAudioCue.TELEKINETIC_GRAB);
            state.cinematicCameraOwned = startCameraShot(player, 2200, 7.5D, 4.0D, 62.0D) || state.cinematicCameraOwned;
            state.questionEntryStage = 3;
        }
        if (state.questionEntryStage == 3 && elapsed >= 118L) {
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_REVEAL, 1.0F);
            MobAudioSyncController.playCue(player, MobAudioCue.PSYCHIC_SHOCKWAVE);
            triggerGroundFractureRing(player, 38.0D, 32, 4);
            state.cinematicCameraOwned = startCameraShot(player, 3200, 22.0D, 18.0D, 92.0D) || state.cinematicCameraOwned;
            state.questionEntryStage = 4;
        }

        if (elapsed >= QUESTION_ENTRY_TICKS) {
            state.questionEntryStartGameTime = -1L;
            state.questionEntryStage = 0;
            state.questionEntryComplete = true;
            // The phase is reset to PRESSURE with a fresh start time, so the first looping phase
            // is timed from the end of the cinematic rather than from entry.
            state.questionPhase = MobQuestionPhase.PRESSURE;
            state.questionPhaseStartGameTime = player.m_9236_().m_46467_();
            finishEntryCinematic(player, state, "??? cinematic completed");
        }
    }

    /**
     * Only resets the 100% timers. Presentation is released by finishEntryCinematic, which
     * onStateChanged calls before this when the cinematic was still running.
     */
    private static void exitHundredState(RuntimeState state) {
        state.hundredEntryStartGameTime = -1L;
        state.hundredEntryStage = 0;
        state.hundredEntryComplete = false;
    }

    /**
     * cleanupPresentation runs first while questionFxActive is still true, so the client receives
     * the effect-off message and the QUESTION_END event. Clearing the phase to null lets
     * syncPlayerState or a later entry reseed PRESSURE.
     */
    private static void exitQuestionMode(ServerPlayer player, RuntimeState state) {
        cleanupPresentation(player, state);
        MobDebrisController.resumeOwnedOrbit(player);
        state.questionPhase = null;
        state.questionPhaseStartGameTime = 0L;
        state.questionEntryStartGameTime = -1L;
        state.questionEntryStage = 0;
        state.questionEntryComplete = false;
    }

    /**
     * When no phase is set, this call only seeds PRESSURE and returns, so the earliest possible
     * advance is on the next call. Phase duration comes from tuning and the availability ratio
     * from the extraction pressure service.
     */
    private static void tickQuestionPhase(ServerPlayer player, IMobPlayerData data, RuntimeState state) {
        if (state.questionPhase == null) {
            state.questionPhase = MobQuestionPhase.PRESSURE;
            state.questionPhaseStartGameTime = player.m_9236_().m_46467_();
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        long elapsed = gameTime - state.questionPhaseStartGameTime;
        long duration = MobPsychicTuning.getQuestionPhaseDuration(data, state.questionPhase);
        double availability = MobExtractionPressureService.getAvailabilityRatio(player, data, state.questionPhase);

        // Phases advance on timeout, or early when the extraction budget runs low / recovers
        boolean shouldAdvance = elapsed >= duration;
        // CATASTROPHIC_CONTROL ends early once availability falls to 0.12 or below.
        if (!shouldAdvance && state.questionPhase == MobQuestionPhase.CATASTROPHIC_CONTROL && availability <= 0.12D) {
            shouldAdvance = true;
        }
        // AFTERMATH ends early only once availability reaches 0.82 and enough time has passed.
        // With a duration of 200 that needs 100 ticks; with a duration of 40 the floor of 30
        // applies instead of 20.
        if (!shouldAdvance && state.questionPhase == MobQuestionPhase.AFTERMATH && availability >= 0.82D && elapsed >= Math.max(30L, duration / 2L)) {
            shouldAdvance = true;
        }

        if (shouldAdvance) {
            // The successor comes from the phase's own looping order, and setQuestionPhase
            // restarts the timer.
            setQuestionPhase(player, state, state.questionPhase.nextLoopingPhase());
        }
    }

    /**
     * Every listed phase resends the question effect with a zero duration and its own cinematic
     * event at a fixed intensity. All of them suspend owned debris except AFTERMATH, which resumes
     * the debris orbit.
     */
    private static void setQuestionPhase(ServerPlayer player, RuntimeState state, MobQuestionPhase nextPhase) {
        state.questionPhase = nextPhase;
        state.questionPhaseStartGameTime = player.m_9236_().m_46467_();
        switch (nextPhase) {
            case PRESSURE -> {
                MobDebrisController.suspendOwnedDebris(player);
                MobAudioSyncController.playCue(player, MobAudioCue.REALITY_DIM);
                ModNetworking.sendMobQuestionFx(player, true, 0);
                ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_PRESSURE, 0.90F);
            }
            case EXTRACTION_SURGE -> {
                MobDebrisController.suspendOwnedDebris(player);
                ModNetworking.sendMobQuestionFx(player, true, 0);
                ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_EXTRACTION_SURGE, 1.0F);
            }
            case CATASTROPHIC_CONTROL -> {
                MobDebrisController.suspendOwnedDebris(player);
                MobAudioSyncController.playCue(player, MobAudioCue.PSYCHIC_SHOCKWAVE);
                ModNetworking.sendMobQuestionFx(player, true, 0);
                ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_CATASTROPHIC_CONTROL, 1.10F);
            }
            case AFTERMATH -> {
                MobDebrisController.resumeOwnedOrbit(player);
                ModNetworking.sendMobQuestionFx(player, true, 0);
                ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_AFTERMATH, 0.82F);
            }
            default -> {
            }
        }
    }

    /**
     * The center sits at 45% of the player's height. The box is 9.5 wide on each side and 4 high,
     * and a squared-distance test then trims it to a sphere. A mob 5 blocks east gives 25, within
     * 90.25, and is pushed. One at 9 east and 9 south gives 162 and is skipped, even though it
     * lies inside the box.
     */
    private static void triggerHundredRelease(ServerPlayer player) {
        double radius = 9.5D;
        double radiusSq = radius * radius;
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.45D, 0.0D);
        AABB area = player.m_20191_().m_82377_(radius, 4.0D, radius);
        int pushed = 0;

        for (Mob mob : player.m_284548_().m_6443_(Mob.class, area, entity -> entity.m_6084_())) {
            // The cap is checked before the distance filter, so at most 24 mobs are pushed.
            // Entities closer than 0.01 blocks are skipped along with the out-of-range ones.
            if (pushed >= 24) {
                break;
            }
            Vec3 delta = mob.m_20182_().m_82546_(center);
            if (delta.m_82556_() > radiusSq || delta.m_82556_() < 0.0001D) {
                continue;
            }
            Vec3 push = delta.m_82541_().m_82490_(1.55D).m_82520_(0.0D, 0.58D, 0.0D);
            mob.m_20256_(push);
            mob.f_19789_ = 0.0F;
            mob.f_19864_ = true;
            pushed++;
        }

        int knockedProjectiles = 0;
        // Projectiles from the player are excluded. Up to 28 others in range are pushed away from
        // the center with a smaller upward component than the mobs receive.
        for (Projectile projectile : player.m_284548_().m_6443_(Projectile.class, area, entity -> entity.m_6084_() && entity.m_19749_() != player)) {
            if (knockedProjectiles >= 28) {
                break;
            }
            Vec3 delta = projectile.m_20182_().m_82546_(center);
            if (delta.m_82556_() > radiusSq || delta.m_82556_() < 0.0001D) {
                continue;
            }
            projectile.m_20256_(delta.m_82541_().m_82490_(1.7D).m_82520_(0.0D, 0.10D, 0.0D));
            projectile.f_19864_ = true;
            knockedProjectiles++;
        }

        MobDebrisController.upliftTerrain(player, 12);
        MobDebrisController.launchOwnedDebris(player, player.m_20154_(), 1.45D);
        ModNetworking.sendImpactFxToTracking(player.m_284548_(), center, 3.2F, 12, 3);
    }

    /**
     * The push pass runs when the counter sum is divisible by 3 in CATASTROPHIC_CONTROL, 4 in
     * EXTRACTION_SURGE and 5 otherwise, so the more intense phases act more often. The player
     * effect lasts 8 ticks and is reapplied on every call, so it stays in force for as long as the
     * mode ticks.
     */
    private static void enforceQuestionDominance(ServerPlayer player, IMobPlayerData data, RuntimeState state) {
        MobQuestionPhase phase = state.questionPhase == null ? MobQuestionPhase.PRESSURE : state.questionPhase;
        int cadence = Math.floorMod(player.f_19797_ + player.m_19879_(),
                phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 3 : phase == MobQuestionPhase.EXTRACTION_SURGE ? 4 : 5);
        double radius = MobPsychicFieldService.getFieldRadius(data);
        double radiusSq = radius * radius;
        AABB area = player.m_20191_().m_82377_(radius, 8.0D, radius);

        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 1, false, false, false));

        if (cadence == 0) {
            int slowedProjectiles = 0;
            for (Projectile projectile : player.m_284548_().m_6443_(Projectile.class, area, entity -> entity.m_6084_() && entity.m_19749_() != player)) {
                if (slowedProjectiles >= QUESTION_MAX_PROJECTILES) {
                    break;
                }
                // Delta points from the projectile toward the player, so adding it pulls the
                // projectile inward and subtracting it pushes outward.
                Vec3 delta = player.m_20182_().m_82546_(projectile.m_20182_());
                if (delta.m_82556_() > radiusSq || delta.m_82556_() < 0.0001D) {
                    continue;
                }
                double damp = switch (phase) {
                    case PRESSURE -> 0.06D;
                    case EXTRACTION_SURGE -> 0.04D;
                    case CATASTROPHIC_CONTROL -> 0.02D;
                    case AFTERMATH -> 0.08D;
                };
                Vec3 swirl = delta.m_82541_();
                // The current velocity is multiplied by 0.02 to 0.08 depending on the phase, which
                // leaves the projectile almost stopped before the steering term is added.
                Vec3 motion = projectile.m_20184_().m_82490_(damp);
                // Comparing against 0.28 of the squared radius covers roughly the inner 53% of the
                // radius. With a radius of 20, that is squared distances under 112, about 10.6
                // blocks, where CATASTROPHIC_CONTROL pushes projectiles outward.
                if (phase == MobQuestionPhase.CATASTROPHIC_CONTROL && delta.m_82556_() < radiusSq * 0.28D) {
                    motion = motion.m_82546_(swirl.m_82490_(0.30D));
                } else {
                    motion = motion.m_82549_(swirl.m_82490_(phase == MobQuestionPhase.AFTERMATH ? 0.04D : 0.10D));
                }
                projectile.m_20256_(motion);
                projectile.f_19864_ = true;
                slowedProjectiles++;
            }

            int affectedMobs = 0;
            for (Mob mob : player.m_284548_().m_6443_(Mob.class, area, mob -> mob.m_6084_() && !mob.m_21525_())) {
                if (affectedMobs >= QUESTION_MAX_MOBS) {
                    break;
                }
                Vec3 delta = player.m_20182_().m_82546_(mob.m_20182_());
                if (delta.m_82556_() > radiusSq || delta.m_82556_() < 0.0001D) {
                    continue;
                }

                Vec3 pull = delta.m_82541_();
                Vec3 motion = mob.m_20184_().m_82490_(phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 0.08D : 0.16D);
                double liftFloor = switch (phase) {
                    case PRESSURE -> 0.14D;
                    case EXTRACTION_SURGE -> 0.20D;
                    case CATASTROPHIC_CONTROL -> 0.28D;
                    case AFTERMATH -> 0.12D;
                };
                // Horizontal motion gets a small pull toward the player, and vertical motion is
                // raised to at least the phase's lift floor. A resting mob in PRESSURE ends up
                // with 0.03 times each horizontal pull component and 0.14 upward.
                motion = new Vec3(motion.f_82479_ + pull.f_82479_ * 0.03D, Math.max(motion.f_82480_, liftFloor), motion.f_82481_ + pull.f_82481_ * 0.03D);
                mob.m_20256_(motion);
                mob.f_19789_ = 0.0F;
                mob.f_19864_ = true;
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 2 : 1, false, false, false));
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 10, 1, false, false, false));
                affectedMobs++;
            }
        }

        // Every 12-tick offset, except in AFTERMATH, debris is suspended again and a ring fires.
        // CATASTROPHIC_CONTROL uses radius 42, 26 spokes and a budget of 4; the other phases use
        // 18 spokes and a budget of 2, with radius 28 for EXTRACTION_SURGE and 18 for PRESSURE.
        if (phase != MobQuestionPhase.AFTERMATH && Math.floorMod(player.f_19797_ + player.m_19879_(), 12) == 0) {
            MobDebrisController.suspendOwnedDebris(player);
            triggerGroundFractureRing(player, phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 42.0D : phase == MobQuestionPhase.EXTRACTION_SURGE ? 28.0D : 18.0D,
                    phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 26 : 18,
                    phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 4 : 2);
        }
    }

    /**
     * Durations here are in milliseconds, unlike the tick constants. The result tells callers
     * whether they now own the camera, and a failure is logged as a warning.
     */
    private static boolean startCameraShot(ServerPlayer player, int durationMs, double radius, double height, double fov) {
        boolean started = CmdCamUtil.playOrbit(
                player.m_284548_().m_7654_(),
                player,
                durationMs,
                radius,
                height,
                fov,
                0
        );
        if (!started) {
            Determinant.LOGGER.warn("Mob transformation cinematic camera failed to start for {}", player.m_6302_());
        }
        return started;
    }

    /**
     * Spokes are spaced evenly around the circle with a small random angle offset. The loop stops
     * once breakBudget blocks are broken. With 14 spokes the step is about 0.449 radians. Math.max
     * guards the division when spokes is 0.
     */
    private static void triggerGroundFractureRing(ServerPlayer player, double radius, int spokes, int breakBudget) {
        int broken = 0;
        for (int index = 0; index < spokes && broken < breakBudget; index++) {
            double angle = Math.PI * 2.0D * index / Math.max(1, spokes);
            angle += (player.m_217043_().m_188500_() - 0.5D) * 0.22D;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * radius);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * radius);
            // The target is one block below the heightmap value. Positions within one block of the
            // bottom limit or two of the top limit are skipped.
            int surfaceY = player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            if (surfaceY < player.m_284548_().m_141937_() + 1 || surfaceY > player.m_284548_().m_151558_() - 2) {
                continue;
            }
            BlockPos pos = new BlockPos(x, surfaceY, z);
            BlockState state = player.m_284548_().m_8055_(pos);
            if (!canFractureBlock(player, pos, state)) {
                continue;
            }
            // Only calls that return true count toward the budget and send impact effects.
            if (player.m_284548_().m_46961_(pos, false)) {
                broken++;
                ModNetworking.sendImpactFxToTracking(player.m_284548_(), Vec3.m_82512_(pos), 1.05F, 4, 1);
            }
        }
    }

    /**
     * Rejects the block on several state tests, on a negative hardness or on a hardness above 2.8.
     * The block above must pass the same test that rejects the target at the first check.
     */
    private static boolean canFractureBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_155947_()) {
            return false;
        }
        if (!state.m_60819_().m_76178_()) {
            return false;
        }
        if (state.m_60799_() == RenderShape.INVISIBLE) {
            return false;
        }
        if (state.m_60812_(player.m_284548_(), pos).m_83281_()) {
            return false;
        }

        float hardness = state.m_60800_(player.m_284548_(), pos);
        if (hardness < 0.0F || hardness > 2.8F) {
            return false;
        }

        BlockState above = player.m_284548_().m_8055_(pos.m_7494_());
        return above.m_60795_();
    }

    /**
     * Safe on null, because callers pass the result of a map removal. The input lock is always
     * released. The camera is stopped only if owned, bars are cancelled only while unexpired, and
     * question effects are ended only if active. The question phase itself is left untouched.
     */
    private static void cleanupPresentation(ServerPlayer player, RuntimeState state) {
        if (state == null) {
            return;
        }
        if (state.cinematicCameraOwned) {
            CmdCamUtil.stop(player.m_284548_().m_7654_(), player);
            state.cinematicCameraOwned = false;
        }
        if (state.cinematicBarsExpireGameTime > player.m_9236_().m_46467_()) {
            ModNetworking.sendCinematicBars(player, 0);
        }
        state.cinematicBarsExpireGameTime = 0L;
        ModNetworking.sendCinematicInputLock(player, 0);
        if (state.questionFxActive) {
            ModNetworking.sendMobQuestionFx(player, false, 0);
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.QUESTION_END, 1.0F);
            state.questionFxActive = false;
        }
        state.hundredEntryStartGameTime = -1L;
        state.hundredEntryStage = 0;
        state.hundredEntryComplete = false;
        state.questionEntryStartGameTime = -1L;
        state.questionEntryStage = 0;
        state.questionEntryComplete = false;
    }

    /**
     * Unlike cleanupPresentation, bars are cancelled whenever an expiry is recorded, even one
     * already passed. The question effect is kept on so that it continues after the cinematic.
     */
    private static void finishEntryCinematic(ServerPlayer player, RuntimeState state, String reason) {
        if (state.cinematicCameraOwned) {
            CmdCamUtil.stop(player.m_284548_().m_7654_(), player);
            state.cinematicCameraOwned = false;
        }
        ModNetworking.sendCinematicInputLock(player, 0);
        if (state.cinematicBarsExpireGameTime > 0L) {
            ModNetworking.sendCinematicBars(player, 0);
            state.cinematicBarsExpireGameTime = 0L;
        }
        debugRuntime(player, reason);
    }

    /**
     * When the flag is set, the message goes both to the server log and to the player as a status
     * message.
     */
    private static void debugRuntime(ServerPlayer player, String message) {
        if (!DEBUG_DIAGNOSTICS) {
            return;
        }
        Determinant.LOGGER.info("[MobTransform] {} - {}", player.m_6302_(), message);
        player.m_5661_(Component.m_237113_("[MobDbg] " + message), true);
    }

    /**
     * Entry start times use -1 for no cinematic running. A bars expiry of 0 means nothing is
     * recorded, and a null question phase means no phase has been seeded yet.
     */
    private static final class RuntimeState {
        private MobPowerMode mode = MobPowerMode.NORMAL;
        private boolean questionFxActive;
        private boolean cinematicCameraOwned;
        private long cinematicBarsExpireGameTime;
        private MobQuestionPhase questionPhase;
        private long questionPhaseStartGameTime;
        private long hundredEntryStartGameTime = -1L;
        private int hundredEntryStage;
        private boolean hundredEntryComplete;
        private long questionEntryStartGameTime = -1L;
        private int questionEntryStage;
        private boolean questionEntryComplete;
    }
}
