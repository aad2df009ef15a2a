/*
 * Keeps, for each player, the set of debris entities that player owns, and drives their life cycle
 * on the server: pulling surface blocks up into orbiting debris, spawning impact fragments, and
 * launching, suspending, resuming or dropping them. tickOwner is the per-player driver. It chooses
 * between the QUESTION-mode presence logic and the normal orbit-count logic, extracts blocks on a
 * cadence, then re-lays the orbit. Every public entry point shares the static OWNER_STATES map and
 * calls reconcileState first, so entries for which m_213877_ returns true are dropped before
 * counting. An owner's entry is removed from the map once its debris set is empty.
 */
package com.example.examplemod.mob.server.debris;

import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.entity.MobDebrisEntity;
import com.example.examplemod.mob.entity.MobDebrisMode;
import com.example.examplemod.mob.server.MobExtractionPressureService;
import com.example.examplemod.mob.server.MobPsychicTuning;
import com.example.examplemod.mob.server.MobStateAccess;
import com.example.examplemod.mob.server.transform.MobQuestionPhase;
import com.example.examplemod.mob.server.transform.MobTransformationController;
import com.example.examplemod.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class MobDebrisController {
    /**
     * Per-owner cap on all tracked debris, orbiting or not; extraction and impact fragments both
     * stop at this number.
     */
    public static final int MAX_DEBRIS_ENTITIES = 80;
    /**
     * Per-owner cap on orbiting debris. rebalanceOrbit also lays out at most this many, even if
     * more are in ORBIT mode.
     */
    public static final int MAX_ORBIT_DEBRIS = 40;
    public static final int MAX_LIFTED_ENTITIES = 20;

    /**
     * Timeout in ticks given to each block pulled up by extractOrbitDebris.
     */
    private static final int PASSIVE_EXTRACTION_TIMEOUT = 600;
    private static final int QUESTION_STABLE_DEBRIS = 20;

    /**
     * Debris state keyed by the owner's UUID. Entries are created lazily by computeIfAbsent and
     * removed when their debris set empties or the owner is cleaned up.
     */
    private static final Map<UUID, OwnerDebrisState> OWNER_STATES = new HashMap<>();

    private MobDebrisController() {
    }

    /**
     * Runs one pass for the player. In QUESTION mode it delegates to tickQuestionPresence and
     * returns. Otherwise a target of zero or less tears down all the player's debris via
     * cleanupForOwner. Extraction is bounded by both caps. For example, with 70 total, 10 orbiting
     * and a target of 12, availableTotal is 10 and availableOrbit is 2, so at most 2 blocks are
     * pulled this pass, fewer if the scaled burst is smaller.
     */
    public static void tickOwner(ServerPlayer player, IMobPlayerData data) {
        OwnerDebrisState state = OWNER_STATES.computeIfAbsent(player.m_20148_(), ignored -> new OwnerDebrisState());
        reconcileState(state);

        MobPsychicTuning.FieldZones zones = MobPsychicTuning.getFieldZones(data);
        MobQuestionPhase questionPhase = MobTransformationController.getQuestionPhase(player);
        if (data.getMode() == MobPowerMode.QUESTION) {
            tickQuestionPresence(player, data, state, zones, questionPhase);
            if (state.debris.isEmpty()) {
                OWNER_STATES.remove(player.m_20148_());
            }
            return;
        }

        int targetOrbitCount = getTargetOrbitCount(data);
        if (targetOrbitCount <= 0) {
            cleanupForOwner(player);
            return;
        }

        // The orbit is re-laid before extraction whenever the count of orbiting debris differs
        // from the one last laid out, for example after launches or removals.
        if (state.orbitCount() != state.lastBalancedOrbitCount) {
            rebalanceOrbit(state);
        }

        int availableTotal = MAX_DEBRIS_ENTITIES - state.totalCount();
        int availableOrbit = Math.min(MAX_ORBIT_DEBRIS, targetOrbitCount) - state.orbitCount();
        if (availableTotal > 0 && availableOrbit > 0 && shouldAttemptExtraction(player, data, questionPhase)) {
            // 80% or more, or HUNDRED mode, samples the primary band; 40–79% samples the
            // transition band; anything lower samples the outer band.
            ExtractionBand preferredBand = data.getPercent() >= 80 || data.getMode() == MobPowerMode.HUNDRED
                    ? ExtractionBand.PRIMARY
                    : data.getPercent() >= 40 ? ExtractionBand.TRANSITION : ExtractionBand.OUTER;
            int basePerPass = data.getPercent() >= 80 ? 2 : 1;
            int extractionBurst = data.getQualityPreset().profile().scalePassiveCount(basePerPass, 1, 4);
            int maxExtract = Math.min(extractionBurst, Math.min(availableTotal, availableOrbit));
            extractOrbitDebris(player, data, questionPhase, state, maxExtract, zones, preferredBand);
        }

        // In HUNDRED mode every tracked piece is suspended at its current position after
        // extraction, including the pieces just pulled up.
        if (data.getMode() == MobPowerMode.HUNDRED) {
            suspendState(state);
        }

        // The second check picks up debris added by this pass's extraction, so new pieces get
        // orbit slots right away.
        if (state.orbitCount() != state.lastBalancedOrbitCount) {
            rebalanceOrbit(state);
        }

        if (state.debris.isEmpty()) {
            OWNER_STATES.remove(player.m_20148_());
        }
    }

    /**
     * Pulls up to requestedCount blocks at once into the primary band and returns how many were
     * actually spawned. The request is scaled by the quality profile, then clamped by the total
     * cap and by MAX_ORBIT_DEBRIS rather than by the percent-based target. It returns 0 if the
     * player has no data from MobStateAccess. In that case an empty state entry may be left in the
     * map until a later pass removes it.
     */
    public static int upliftTerrain(ServerPlayer player, int requestedCount) {
        if (requestedCount <= 0) {
            return 0;
        }

        OwnerDebrisState state = OWNER_STATES.computeIfAbsent(player.m_20148_(), ignored -> new OwnerDebrisState());
        reconcileState(state);
        IMobPlayerData data = MobStateAccess.get(player).orElse(null);
        if (data == null) {
            return 0;
        }

        int spectacleRequested = data.getQualityPreset().profile().scaleCount(requestedCount, 1, requestedCount);
        int availableTotal = MAX_DEBRIS_ENTITIES - state.totalCount();
        int availableOrbit = MAX_ORBIT_DEBRIS - state.orbitCount();
        int allowed = Math.min(spectacleRequested, Math.min(availableTotal, availableOrbit));
        if (allowed <= 0) {
            return 0;
        }

        int spawned = extractOrbitDebris(
                player,
                data,
                MobTransformationController.getQuestionPhase(player),
                state,
                allowed,
                MobPsychicTuning.getFieldZones(data),
                ExtractionBand.PRIMARY
        );
        if (state.orbitCount() != state.lastBalancedOrbitCount) {
            rebalanceOrbit(state);
        }
        return spawned;
    }

    /**
     * Returns 0 for owners with no entry; otherwise stale entries are pruned first so they are not
     * counted.
     */
    public static int getOwnedDebrisCount(ServerPlayer player) {
        OwnerDebrisState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) {
            return 0;
        }
        reconcileState(state);
        return state.totalCount();
    }

    public static int getOwnedOrbitingDebrisCount(ServerPlayer player) {
        OwnerDebrisState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) {
            return 0;
        }
        reconcileState(state);
        return state.orbitCount();
    }

    public static void cleanupForOwner(ServerPlayer player) {
        cleanupForOwner(player.m_20148_());
    }

    /**
     * The entry is taken out of the map before its entities are processed, so any onDebrisRemoved
     * call made meanwhile finds no state for this owner. The loop walks a copy, which leaves the
     * set free to change during it.
     */
    public static void cleanupForOwner(UUID ownerUuid) {
        OwnerDebrisState state = OWNER_STATES.remove(ownerUuid);
        if (state == null) {
            return;
        }

        List<MobDebrisEntity> snapshot = new ArrayList<>(state.debris);
        for (MobDebrisEntity debris : snapshot) {
            if (debris != null && !debris.m_213877_()) {
                debris.m_146870_();
            }
        }
        state.debris.clear();
        state.lastBalancedOrbitCount = 0;
    }

    /**
     * Copies the key set first because cleanupForOwner removes entries from OWNER_STATES while the
     * loop runs.
     */
    public static void clearAll() {
        List<UUID> owners = new ArrayList<>(OWNER_STATES.keySet());
        for (UUID owner : owners) {
            cleanupForOwner(owner);
        }
    }

    /**
     * Launches every live piece along the given direction. If m_82556_ of the direction is 1.0E-4
     * or less, the player's m_20154_ vector is used instead. Each piece gets its own vertical
     * boost of 0.10 plus 0.10 times a fresh m_188500_ value.
     */
    public static void launchOwnedDebris(ServerPlayer player, Vec3 direction, double speed) {
        OwnerDebrisState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) {
            return;
        }

        Vec3 normalized = direction.m_82556_() > 1.0E-4D ? direction.m_82541_() : player.m_20154_().m_82541_();
        for (MobDebrisEntity debris : new ArrayList<>(state.debris)) {
            if (debris == null || debris.m_213877_()) {
                continue;
            }
            double verticalBoost = 0.10D + (player.m_217043_().m_188500_() * 0.10D);
            debris.launch(normalized.m_82490_(speed).m_82520_(0.0D, verticalBoost, 0.0D));
        }
        // -1 never equals a real orbit count, so the next tickOwner pass is forced to rebalance.
        state.lastBalancedOrbitCount = -1;
    }

    /**
     * Spawns short-lived fragments around origin, capped only by the total cap, and returns how
     * many entered the world. Fragments are spread evenly around a circle. With allowed = 4, the
     * angles are 0, π/2, π and 3π/2. Damage grows with the index: fragment 0 gets 0.80 times
     * hitDamage, fragment 5 gets 1.20 times.
     */
    public static int spawnImpactFragments(ServerPlayer player,
                                           Vec3 origin,
                                           Vec3 impactDirection,
                                           BlockState primaryState,
                                           BlockState secondaryState,
                                           BlockState accentState,
                                           int requestedCount,
                                           double spreadRadius,
                                           double launchSpeed,
                                           float hitDamage,
                                           int maxAgeTicks) {
        if (requestedCount <= 0) {
            return 0;
        }

        OwnerDebrisState state = OWNER_STATES.computeIfAbsent(player.m_20148_(), ignored -> new OwnerDebrisState());
        reconcileState(state);

        int available = Math.max(0, MAX_DEBRIS_ENTITIES - state.totalCount());
        int allowed = Math.min(requestedCount, available);
        if (allowed <= 0) {
            return 0;
        }

        ServerLevel level = player.m_284548_();
        Vec3 normalizedDirection = impactDirection.m_82556_() > 1.0E-4D ? impactDirection.m_82541_() : player.m_20154_().m_82541_();
        int spawned = 0;
        for (int i = 0; i < allowed; i++) {
            MobDebrisEntity debris = ModEntities.MOB_DEBRIS.get().m_20615_(level);
            if (debris == null) {
                continue;
            }

            BlockState fragmentState = pickFragmentState(primaryState, secondaryState, accentState, i);
            double angle = (Math.PI * 2.0D) * i / Math.max(1, allowed);
            double lateralMagnitude = 0.18D + (player.m_217043_().m_188500_() * 0.20D);
            Vec3 lateral = new Vec3(Math.cos(angle) * lateralMagnitude, 0.0D, Math.sin(angle) * lateralMagnitude);
            // Later fragments are faster by 0.03 per index on top of launchSpeed, and each gets
            // its own upward component of 0.18 plus up to 0.18 more.
            Vec3 velocity = normalizedDirection.m_82490_(launchSpeed + (i * 0.03D))
                    .m_82549_(lateral)
                    .m_82520_(0.0D, 0.18D + (player.m_217043_().m_188500_() * 0.18D), 0.0D);
            Vec3 spawnPos = origin.m_82520_(
                    (player.m_217043_().m_188500_() - 0.5D) * spreadRadius,
                    0.20D + (player.m_217043_().m_188500_() * 0.40D),
                    (player.m_217043_().m_188500_() - 0.5D) * spreadRadius
            );

            debris.setOwnerUuid(player.m_20148_());
            debris.setStoredBlockState(fragmentState);
            debris.setSpawnGameTime(level.m_46467_());
            debris.setTimeoutTicks(maxAgeTicks);
            debris.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            debris.configureImpactFragment(Math.max(0.0F, hitDamage * (0.80F + (i * 0.08F))), 1);
            debris.launch(velocity);
            // A fragment is tracked and counted only when m_7967_ reports success; otherwise it is
            // dropped silently and the loop moves to the next index.
            if (level.m_7967_(debris)) {
                state.debris.add(debris);
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * Records the total count as the balanced count, so the next orbitCount comparison triggers a
     * rebalance only if they differ. This differs from launch and release, which force one with
     * -1.
     */
    public static void suspendOwnedDebris(ServerPlayer player) {
        OwnerDebrisState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) {
            return;
        }
        suspendState(state);
        state.lastBalancedOrbitCount = state.totalCount();
    }

    /**
     * Switches every live piece back to ORBIT and lays them out immediately, rather than waiting
     * for the next tick.
     */
    public static void resumeOwnedOrbit(ServerPlayer player) {
        OwnerDebrisState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) {
            return;
        }
        reconcileState(state);
        resumeOrbit(state);
        rebalanceOrbit(state);
    }

    public static void releaseOwnedDebris(ServerPlayer player) {
        OwnerDebrisState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) {
            return;
        }

        for (MobDebrisEntity debris : new ArrayList<>(state.debris)) {
            if (debris == null || debris.m_213877_()) {
                continue;
            }
            debris.dropToFall();
        }
        state.lastBalancedOrbitCount = -1;
    }

    /**
     * Called with a debris entity whose owner may have no entry. If the entity was the owner's
     * last piece, the whole entry is dropped. Otherwise the balanced count is invalidated so the
     * remaining orbit is re-laid.
     */
    public static void onDebrisRemoved(MobDebrisEntity debris) {
        UUID ownerUuid = debris.getOwnerUuid();
        if (ownerUuid == null) {
            return;
        }

        OwnerDebrisState state = OWNER_STATES.get(ownerUuid);
        if (state == null) {
            return;
        }

        state.debris.remove(debris);
        if (state.debris.isEmpty()) {
            OWNER_STATES.remove(ownerUuid);
        } else {
            state.lastBalancedOrbitCount = -1;
        }
    }

    /**
     * Used in QUESTION mode instead of the percent-based orbit target. Each phase has a base total
     * target (10, 26, 32 or 16), scaled by the profile within 8 to MAX_DEBRIS_ENTITIES. AFTERMATH
     * samples the outer band and returns debris to orbit; every other phase uses the primary band
     * and holds debris suspended.
     */
    private static void tickQuestionPresence(ServerPlayer player,
                                             IMobPlayerData data,
                                             OwnerDebrisState state,
                                             MobPsychicTuning.FieldZones zones,
                                             MobQuestionPhase phase) {
        int questionTarget = switch (phase) {
            case PRESSURE -> 10;
            case EXTRACTION_SURGE -> 26;
            case CATASTROPHIC_CONTROL -> 32;
            case AFTERMATH -> 16;
        };
        questionTarget = data.getQualityPreset().profile().scaleOrbitCount(questionTarget, 8, MAX_DEBRIS_ENTITIES);
        int availableTotal = Math.min(questionTarget, MAX_DEBRIS_ENTITIES) - state.totalCount();

        if (availableTotal > 0 && shouldAttemptExtraction(player, data, phase)) {
            ExtractionBand preferredBand = phase == MobQuestionPhase.AFTERMATH
                    ? ExtractionBand.OUTER
                    : ExtractionBand.PRIMARY;
            int basePerPass = switch (phase) {
                case PRESSURE -> 1;
                case EXTRACTION_SURGE -> 3;
                case CATASTROPHIC_CONTROL -> 2;
                case AFTERMATH -> 1;
            };
            basePerPass = data.getQualityPreset().profile().scalePassiveCount(basePerPass, 1, 5);
            // Extraction is capped by the phase's scaled per-pass count and by the room left under
            // the phase target, whichever is smaller.
            extractOrbitDebris(player, data, phase, state, Math.min(basePerPass, availableTotal), zones, preferredBand);
        }

        if (phase == MobQuestionPhase.AFTERMATH) {
            resumeOrbit(state);
        } else {
            suspendState(state);
        }

        if (state.orbitCount() != state.lastBalancedOrbitCount) {
            rebalanceOrbit(state);
        }
    }

    /**
     * Samples positions until requested blocks are lifted or requested * 14 samples are used up; a
     * request of 2 allows 28. Samples that yield no position, zero suitability or an unliftable
     * block are skipped. A failed tryConsume ends the whole pass at once, so no further cost is
     * charged. Returns the number of debris entities added to state.
     */
    private static int extractOrbitDebris(ServerPlayer player,
                                          IMobPlayerData data,
                                          MobQuestionPhase questionPhase,
                                          OwnerDebrisState state,
                                          int requested,
                                          MobPsychicTuning.FieldZones zones,
                                          ExtractionBand preferredBand) {
        ServerLevel level = player.m_284548_();
        int extracted = 0;
        int attempts = 0;
        int maxAttempts = requested * 14;
        Vec3 ownerCenter = player.m_20182_();

        while (extracted < requested && attempts < maxAttempts) {
            attempts++;
            BlockPos pos = sampleCandidatePosition(player, zones, preferredBand);
            if (pos == null) {
                continue;
            }

            Vec3 sampleCenter = Vec3.m_82512_(pos);
            double suitability = MobPsychicTuning.getExtractionSuitability(data, ownerCenter, sampleCenter);
            if (suitability <= 0.0D) {
                continue;
            }

            BlockState stateAtPos = level.m_8055_(pos);
            if (!isSafeLiftBlock(level, pos, stateAtPos, player, data)) {
                continue;
            }

            double cost = MobPsychicTuning.getDebrisExtractionCost(data, 1, suitability);
            if (!MobExtractionPressureService.tryConsume(player, data, questionPhase, cost)) {
                break;
            }

            // If m_46961_ returns false, nothing was spawned for this sample and the loop moves
            // on.
            if (!level.m_46961_(pos, false)) {
                continue;
            }

            MobDebrisEntity debris = ModEntities.MOB_DEBRIS.get().m_20615_(level);
            if (debris == null) {
                // When no entity can be created, stateAtPos is passed back to m_7731_ at pos with
                // flag 3 before continuing.
                level.m_7731_(pos, stateAtPos, 3);
                continue;
            }

            Vec3 spawnPos = sampleCenter.m_82520_(0.0D, 0.15D, 0.0D);
            debris.setOwnerUuid(player.m_20148_());
            debris.setStoredBlockState(stateAtPos);
            debris.setSpawnGameTime(level.m_46467_());
            debris.setTimeoutTicks(PASSIVE_EXTRACTION_TIMEOUT);
            debris.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            debris.setDebrisMode(MobDebrisMode.ORBIT);
            if (!level.m_7967_(debris)) {
                // Same handling as above when the world does not accept the entity, so a failed
                // spawn still ends with the saved state written back at pos.
                level.m_7731_(pos, stateAtPos, 3);
                continue;
            }

            state.debris.add(debris);
            extracted++;
        }

        return extracted;
    }

    /**
     * Picks a random angle and a band-dependent radius, then returns the block one below the
     * MOTION_BLOCKING_NO_LEAVES heightmap at that column. It returns null when that block lies
     * within one block of the m_141937_ bound or two blocks of the m_151558_ bound. PRIMARY
     * spreads around bandCenter by 85% of the extraction band width (at least 1.5). TRANSITION
     * starts at extractionInnerRadius. OUTER starts at extractionOuterRadius.
     */
    private static BlockPos sampleCandidatePosition(ServerPlayer player,
                                                    MobPsychicTuning.FieldZones zones,
                                                    ExtractionBand preferredBand) {
        ServerLevel level = player.m_284548_();
        double angle = player.m_217043_().m_188500_() * (Math.PI * 2.0D);
        double radius;
        switch (preferredBand) {
            case PRIMARY -> {
                double bandWidth = Math.max(1.5D, (zones.extractionOuterRadius() - zones.extractionInnerRadius()) * 0.85D);
                radius = zones.bandCenter() + ((player.m_217043_().m_188500_() - 0.5D) * bandWidth);
            }
            case TRANSITION -> {
                double transitionWidth = Math.max(1.25D, zones.extractionOuterRadius() - zones.innerRadius());
                radius = zones.extractionInnerRadius() + (player.m_217043_().m_188500_() * transitionWidth);
            }
            case OUTER -> {
                double outerWidth = Math.max(1.25D, zones.outerRadius() - zones.extractionOuterRadius());
                radius = zones.extractionOuterRadius() + (player.m_217043_().m_188500_() * outerWidth);
            }
            default -> throw new IncompatibleClassChangeError();
        }
        // Whatever the band, the radius is clamped to between innerRadius + 0.75 and outerRadius.
        radius = Mth.m_14008_(radius, zones.innerRadius() + 0.75D, zones.outerRadius());

        int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * radius);
        int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * radius);
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        if (surface < level.m_141937_() + 1 || surface > level.m_151558_() - 2) {
            return null;
        }
        return new BlockPos(x, surface, z);
    }

    /**
     * Rejects the block if any of these hold: it fails m_60795_ or m_155947_, it holds a fluid, it
     * has a negative m_60800_ value, or it has an INVISIBLE render shape. It is also rejected if
     * the position above is not clear of blocks and fluid, if it lies more than 10 blocks
     * vertically from the player, or if it falls inside the protected zone.
     */
    private static boolean isSafeLiftBlock(ServerLevel level,
                                           BlockPos pos,
                                           BlockState state,
                                           ServerPlayer player,
                                           IMobPlayerData data) {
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
        if (!state.m_60812_(level, pos).m_83281_() == false) {
            return false;
        }
        if (!level.m_8055_(pos.m_7494_()).m_60795_() || !level.m_6425_(pos.m_7494_()).m_76178_()) {
            return false;
        }
        if (Math.abs(pos.m_123342_() - player.m_20183_().m_123342_()) > 10) {
            return false;
        }
        return !MobPsychicTuning.isInsideProtectedZone(data, player.m_20182_(), Vec3.m_82512_(pos));
    }

    /**
     * Picks a cadence from the mode and, in QUESTION mode, the phase, then scales it by the
     * profile with 5 passed as the floor argument. The check passes only when f_19797_ + m_19879_
     * is a multiple of that cadence. With a cadence of 12, for example, sums of 0, 12 and 24 pass.
     */
    private static boolean shouldAttemptExtraction(ServerPlayer player, IMobPlayerData data, MobQuestionPhase questionPhase) {
        long baseCadence = switch (data.getMode()) {
            case HUNDRED -> 9L;
            case QUESTION -> switch (questionPhase) {
                case PRESSURE -> 18L;
                case EXTRACTION_SURGE -> 8L;
                case CATASTROPHIC_CONTROL -> 10L;
                case AFTERMATH -> 16L;
            };
            case NORMAL -> data.getPercent() >= 80 ? 12L : data.getPercent() >= 60 ? 14L : 18L;
        };
        baseCadence = data.getQualityPreset().profile().scaleCadence(baseCadence, 5L);
        return Math.floorMod(player.f_19797_ + player.m_19879_(), (int) baseCadence) == 0;
    }

    /**
     * Maps percent to a base orbit target of 16, 12, 8, 5, 2 or 0, then scales it within 0 to
     * MAX_ORBIT_DEBRIS. For example, 45% gives a base of 5 and 19% gives 0. A zero result makes
     * tickOwner clean up the player's debris.
     */
    private static int getTargetOrbitCount(IMobPlayerData data) {
        int combinedPercent = data.getPercent();
        int base = combinedPercent >= 100 ? 16
                : combinedPercent >= 80 ? 12
                : combinedPercent >= 60 ? 8
                : combinedPercent >= 40 ? 5
                : combinedPercent >= 20 ? 2
                : 0;
        return data.getQualityPreset().profile().scaleOrbitCount(base, 0, MAX_ORBIT_DEBRIS);
    }

    /**
     * Cycles materials by index. Indices divisible by 5 take accentState (0, 5, 10, 15). The
     * remaining indices divisible by 3 take secondaryState (3, 6, 9). Every other index takes
     * primaryState. accent or secondary is used only when it does not pass m_60795_; otherwise
     * that slot falls through to the next choice.
     */
    private static BlockState pickFragmentState(BlockState primaryState,
                                                BlockState secondaryState,
                                                BlockState accentState,
                                                int index) {
        if (!accentState.m_60795_() && index % 5 == 0) {
            return accentState;
        }
        if (!secondaryState.m_60795_() && index % 3 == 0) {
            return secondaryState;
        }
        return primaryState;
    }

    /**
     * Prunes null entries and entries for which m_213877_ is true. An empty set resets the
     * balanced count to 0, so an empty orbit does not trigger a rebalance.
     */
    private static void reconcileState(OwnerDebrisState state) {
        Iterator<MobDebrisEntity> iterator = state.debris.iterator();
        while (iterator.hasNext()) {
            MobDebrisEntity debris = iterator.next();
            if (debris == null || debris.m_213877_()) {
                iterator.remove();
            }
        }

        if (state.debris.isEmpty()) {
            state.lastBalancedOrbitCount = 0;
        }
    }

    /**
     * Iterates a copy so that changes the entity makes to the set during suspendAtCurrentPosition
     * cannot break the loop.
     */
    private static void suspendState(OwnerDebrisState state) {
        for (MobDebrisEntity debris : new ArrayList<>(state.debris)) {
            if (debris == null || debris.m_213877_()) {
                continue;
            }
            debris.suspendAtCurrentPosition();
        }
    }

    private static void resumeOrbit(OwnerDebrisState state) {
        for (MobDebrisEntity debris : new ArrayList<>(state.debris)) {
            if (debris == null || debris.m_213877_()) {
                continue;
            }
            debris.setDebrisMode(MobDebrisMode.ORBIT);
        }
        state.lastBalancedOrbitCount = -1;
    }

    /**
     * Spaces the orbiting pieces evenly by set order and varies radius, height and speed in small
     * repeating steps. For example, with 10 orbiting pieces, piece 5 gets phase π, radius 2.6 +
     * 0.40 + 0.30 = 3.3, height 0.55 + 0.56 − 0.20 = 0.91, and speed 0.030. Larger orbits widen
     * slightly by 0.03 per piece.
     */
    private static void rebalanceOrbit(OwnerDebrisState state) {
        List<MobDebrisEntity> orbiting = new ArrayList<>();
        for (MobDebrisEntity debris : state.debris) {
            if (debris == null || debris.m_213877_() || debris.getDebrisMode() != MobDebrisMode.ORBIT) {
                continue;
            }
            orbiting.add(debris);
        }

        int orbitCount = Math.min(orbiting.size(), MAX_ORBIT_DEBRIS);
        if (orbitCount == 0) {
            state.lastBalancedOrbitCount = 0;
            return;
        }

        for (int i = 0; i < orbitCount; i++) {
            MobDebrisEntity debris = orbiting.get(i);
            double phase = (Math.PI * 2.0D * i) / orbitCount;
            double radius = 2.6D + ((i % 4) * 0.40D) + (orbitCount * 0.03D);
            double height = 0.55D + ((i % 3) * 0.28D) - 0.20D;
            float speed = 0.030F + ((i % 5) * 0.002F);
            debris.configureOrbit(radius, speed, phase, height);
        }
        state.lastBalancedOrbitCount = orbitCount;
    }

    /**
     * Which radial band sampleCandidatePosition draws from.
     */
    private enum ExtractionBand {
        PRIMARY,
        TRANSITION,
        OUTER
    }

    /**
     * Debris tracked for a single owner, plus the orbit count most recently laid out by
     * rebalanceOrbit.
     */
    private static final class OwnerDebrisState {
        /**
         * Insertion order keeps each piece's slot index stable from one rebalance to the next, so
         * existing pieces keep their phase while new ones are appended.
         */
        private final Set<MobDebrisEntity> debris = new LinkedHashSet<>();
        /**
         * -1 means a rebalance is needed. It starts at -1 so the first orbit comparison always
         * rebalances.
         */
        private int lastBalancedOrbitCount = -1;

        private int totalCount() {
            return debris.size();
        }

        /**
         * Recomputed by scanning the set on each call. Counts only live pieces in ORBIT mode, so
         * suspended or launched pieces still count toward totalCount but not here.
         */
        private int orbitCount() {
            int count = 0;
            for (MobDebrisEntity debrisEntity : debris) {
                if (debrisEntity != null && !debrisEntity.m_213877_() && debrisEntity.getDebrisMode() == MobDebrisMode.ORBIT) {
                    count++;
                }
            }
            return count;
        }
    }
}
