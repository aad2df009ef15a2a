/*
 * Runs server-side terrain lifting for each player: it tears blocks out of the world, replaces
 * them with MobMacroChunkEntity instances, and later launches those entities. Per-owner
 * bookkeeping lives in the static OWNER_STATES map, keyed by the owner's UUID. tickOwner is the
 * per-tick entry point: it prunes that state, reacts to power-mode and question-phase changes,
 * runs the HUNDRED, QUESTION or passive spawn and launch loops, then checks chunk-to-chunk
 * collisions. activate is the player-triggered path: it launches a held controlled chunk, or lifts
 * a new one by stepping down through ControlledLiftTier sizes and finally a debris fallback. Every
 * lift samples positions with their expected block states and passes them to spawnSampledChunk,
 * which clears the blocks and restores them if the entity cannot be added.
 */
package com.example.examplemod.mob.server.macro;

import com.example.examplemod.Determinant;
import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.entity.MobMacroChunkEntity;
import com.example.examplemod.mob.entity.MobMacroWorldPattern;
import com.example.examplemod.mob.fx.MobCinematicEvent;
import com.example.examplemod.mob.quality.MobQualityProfile;
import com.example.examplemod.mob.server.MobExtractionPressureService;
import com.example.examplemod.mob.server.MobPsychicFieldService;
import com.example.examplemod.mob.server.MobPsychicTuning;
import com.example.examplemod.mob.server.MobStateAccess;
import com.example.examplemod.mob.server.ability.MobAbilityRouter;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.debris.MobDebrisController;
import com.example.examplemod.mob.server.transform.MobQuestionPhase;
import com.example.examplemod.mob.server.transform.MobTransformationController;
import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.registry.ModEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MobMacroChunkController {
    /**
     * Upper bound on every autonomous target or desired count computed below. It is also passed as
     * the upper argument to scalePassiveCount and reapplied with Math.min afterwards, so no wave
     * aims above 64 autonomous chunks per owner.
     */
    private static final int MAX_ACTIVE_MACRO_CHUNKS = 64;
    /**
     * Caps the bounding-box volume that each profile builder uses as baseMaxBlocks, and is the
     * upper argument to scaleMacroMass. No single sample can therefore take more than 6144 blocks.
     */
    private static final int MAX_CANDIDATE_BLOCKS = 6144;
    /**
     * When true, wave and runtime diagnostics are also sent to the owner with m_5661_, and each
     * autonomous spawn attempt is logged. emitWaveDiagnostics writes its log line whatever this
     * flag says.
     */
    private static final boolean DEBUG_DIAGNOSTICS = true;
    /**
     * Durations are in game ticks at 20 per second: the HUNDRED opening lasts 140 ticks with
     * launches locked for the first 80; the QUESTION opening lasts 180 ticks with a 40-tick lock.
     */
    private static final long HUNDRED_OPENING_DURATION_TICKS = 7L * 20L;
    private static final long HUNDRED_LAUNCH_LOCK_TICKS = 4L * 20L;
    private static final long QUESTION_OPENING_DURATION_TICKS = 9L * 20L;
    private static final long QUESTION_LAUNCH_LOCK_TICKS = 2L * 20L;
    /**
     * One OwnerState per owner UUID. tickOwner and activate create entries; tickOwner,
     * onChunkRemoved and cleanupForOwner remove them. Removing an entry loses its timers and
     * lastMode.
     */
    private static final Map<UUID, OwnerState> OWNER_STATES = new HashMap<>();

    private MobMacroChunkController() {
    }

    /**
     * Per-tick driver for one owner. The steps run in a fixed order: prune tracked chunks, discard
     * autonomous chunks the mode no longer supports, handle mode or phase changes (which may seed
     * an opening wave), run the current mode's spawn and launch loop, test held chunks for
     * collisions, emit diagnostics, and finally drop the state once it is empty and unwanted.
     */
    public static void tickOwner(ServerPlayer player, IMobPlayerData data) {
        OwnerState state = OWNER_STATES.get(player.m_20148_());
        // Autonomous chunks are wanted in QUESTION or HUNDRED mode, or in any mode once getPercent
        // reaches 80. When this is false, discardInvalidAutonomous below removes existing
        // autonomous chunks, while controlled chunks are left alone.
        boolean keepAutonomous = data.getMode() == MobPowerMode.QUESTION
                || data.getMode() == MobPowerMode.HUNDRED
                || shouldPassivePresence(data);
        if (state == null) {
            // With no state and no autonomous need there is nothing to tick, so the owner stays
            // out of OWNER_STATES. activate creates a state on demand for controlled lifts.
            if (!keepAutonomous) return;
            state = OWNER_STATES.computeIfAbsent(player.m_20148_(), ignored -> new OwnerState());
        }
        // Pruning first keeps autonomousCount, controlledCount and the cap checks later in this
        // tick from counting entries that reconcileState filters out.
        reconcileState(state);
        discardInvalidAutonomous(state, keepAutonomous);

        // The phase is read once and handed to every step of this tick, so the transition check,
        // the mode loop, collisions and diagnostics all see the same phase.
        MobQuestionPhase phase = MobTransformationController.getQuestionPhase(player);
        handleModeTransition(player, data, state, phase);

        if (data.getMode() == MobPowerMode.HUNDRED) {
            tickHundredHelix(player, data, state, phase);
        } else if (data.getMode() == MobPowerMode.QUESTION) {
            tickQuestionCatastrophe(player, data, state, phase);
        } else if (shouldPassivePresence(data)) {
            tickPassivePresence(player, data, state, phase);
        }

        // Runs after the spawn and launch loops, so chunks lifted or launched this tick are
        // already in or out of the held set it scans.
        tickStormInteractions(player, data, state, phase);
        emitRuntimeDiagnostics(player, data, state, phase);

        // Dropping the state also resets lastMode to NORMAL, so the state is kept while the owner
        // still wants autonomous chunks, preserving timers and the last mode across empty ticks.
        if (state.chunks.isEmpty() && !keepAutonomous) {
            OWNER_STATES.remove(player.m_20148_());
        }
    }

    /**
     * Handles the player's press. If a controlled chunk is held, the press launches it instead of
     * lifting a new one. Otherwise a lift is tried unless a cap blocks it. The state is created
     * here if missing, so a failed lift can leave an empty state in the map; tickOwner removes it
     * on a later tick when keepAutonomous is false.
     */
    public static ActivationResult activate(ServerPlayer player, IMobPlayerData data, int chargeTicks) {
        OwnerState state = OWNER_STATES.computeIfAbsent(player.m_20148_(), ignored -> new OwnerState());
        reconcileState(state);

        // Passing false restricts the search to non-autonomous chunks, so a held storm or passive
        // chunk never turns this press into a launch.
        MobMacroChunkEntity held = findHeldChunk(state, false);
        if (held != null) {
            return launchControlledChunk(player, data, held)
                    ? ActivationResult.success("Landmass hurled. Tear out another section when you are ready.")
                    : ActivationResult.failure("The suspended terrain slips before it can launch.");
        }

        // Both caps depend on getEffectivePercent. Below 60 the owner may hold 1 controlled chunk
        // out of 2 in total; from 60 it is 2 of 3; from 100 it is 3 of 4. Autonomous chunks count
        // toward the total. So at 75 percent, three live passive chunks block a new lift even
        // though controlledCount is 0.
        if (state.controlledCount() >= getControlledChunkCap(data)) {
            return ActivationResult.failure("Your psychic grip is saturated. Launch the terrain you already hold first.");
        }
        if (state.chunks.size() >= getTotalChunkCap(data)) {
            return ActivationResult.failure("Too much terrain is already under pressure. Release some mass before tearing out more.");
        }

        return liftControlledChunk(player, data, state, chargeTicks, MobTransformationController.getQuestionPhase(player));
    }

    /**
     * Only controlled chunks in the held state count. Autonomous ones are excluded because
     * findHeldChunk is called with autonomousOnly false. Returns false without creating a state
     * when the owner has none.
     */
    public static boolean hasHeldChunk(ServerPlayer player) {
        OwnerState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) return false;
        reconcileState(state);
        return findHeldChunk(state, false) != null;
    }

    /**
     * Counts autonomous chunks after pruning, and returns 0 without creating a state when the
     * owner has none.
     */
    public static int getAutonomousChunkCount(ServerPlayer player) {
        OwnerState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) return 0;
        reconcileState(state);
        return autonomousCount(state);
    }

    public static void cleanupForOwner(ServerPlayer player) {
        cleanupForOwner(player.m_20148_());
    }

    /**
     * The map entry is removed before any chunk is discarded. An onChunkRemoved call for these
     * chunks therefore finds no state and returns at once, instead of editing the set being
     * cleared here.
     */
    public static void cleanupForOwner(UUID ownerUuid) {
        OwnerState state = OWNER_STATES.remove(ownerUuid);
        if (state == null) return;

        for (MobMacroChunkEntity chunk : new ArrayList<>(state.chunks)) {
            if (chunk != null && !chunk.m_213877_()) {
                chunk.m_146870_();
            }
        }
        state.chunks.clear();
    }

    /**
     * The key set is copied because cleanupForOwner removes entries from OWNER_STATES; iterating
     * the live key set while doing so would throw ConcurrentModificationException.
     */
    public static void clearAll() {
        for (UUID owner : new ArrayList<>(OWNER_STATES.keySet())) {
            cleanupForOwner(owner);
        }
    }

    /**
     * Drops one chunk from its owner's set. If it was the last tracked chunk, the whole state is
     * removed whatever the mode. A HUNDRED or QUESTION owner then gets a fresh OwnerState on the
     * next tickOwner, whose lastMode starts as NORMAL. handleModeTransition treats that tick as a
     * mode entry and seeds a new opening wave.
     */
    public static void onChunkRemoved(MobMacroChunkEntity chunk) {
        UUID ownerUuid = chunk.getOwnerUuid();
        if (ownerUuid == null) return;
        OwnerState state = OWNER_STATES.get(ownerUuid);
        if (state == null) return;
        state.chunks.remove(chunk);
        if (state.chunks.isEmpty()) {
            OWNER_STATES.remove(ownerUuid);
        }
    }

    /**
     * Impact response for one chunk. First it spawns debris fragments: the count comes from
     * getImpactFragmentCount and the other arguments grow with the chunk's span and impact
     * strength. Then applyTerrainAftermath breaks exposed blocks nearby, and a TERRAIN_IMPACT
     * cinematic is sent. Cinematic intensity is 0.50 + 0.14 × strength + 0.05 × cube root of mass,
     * capped at 1.18. For strength 4.0 and 1000 blocks that gives 0.50 + 0.56 + 0.50 = 1.56, so
     * the cap applies.
     */
    public static void handleImpactCascade(ServerPlayer player, MobMacroChunkEntity chunk, Vec3 origin, Vec3 impactMotion) {
        int fragmentCount = getImpactFragmentCount(chunk);
        if (fragmentCount > 0) {
            MobDebrisController.spawnImpactFragments(
                    player,
                    origin,
                    impactMotion,
                    chunk.getPrimaryBlockState(),
                    chunk.getSecondaryBlockState(),
                    chunk.getAccentBlockState(),
                    fragmentCount,
                    Math.max(0.9D, chunk.getLogicalMaxSpan() * 0.18D),
                    0.24D + chunk.getImpactStrength() * 0.18D,
                    Math.max(1.0F, chunk.getImpactStrength() * 1.35F),
                    80
            );
        }
        applyTerrainAftermath(player, origin, chunk);
        // The float cast on Math.cbrt keeps the whole intensity expression in float, matching the
        // float parameter of sendMobCinematicEvent.
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.TERRAIN_IMPACT, Math.min(1.18F, 0.50F + chunk.getImpactStrength() * 0.14F + (float) Math.cbrt(chunk.getMassBlockCount()) * 0.05F));
    }

    /**
     * Runs every tick before the mode loops. A mode change seeds that mode's opening wave, or
     * clears all windows when moving to any other mode. Because lastMode is stored right after,
     * the next tick sees no change and the wave is not repeated.
     */
    private static void handleModeTransition(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase) {
        MobPowerMode mode = data.getMode();
        if (mode != state.lastMode) {
            if (mode == MobPowerMode.HUNDRED) {
                startHundredOpeningWave(player, data, state);
            } else if (mode == MobPowerMode.QUESTION) {
                startQuestionOpeningWave(player, data, state, phase);
            } else {
                clearOpeningWindows(state);
            }
            state.lastMode = mode;
        }

        // lastQuestionPhase is reset to PRESSURE whenever the mode is not QUESTION. Entering
        // QUESTION while the phase is already EXTRACTION_SURGE or CATASTROPHIC_CONTROL therefore
        // fires both the opening wave above and a surge wave here in the same tick.
        if (mode == MobPowerMode.QUESTION) {
            if (phase != state.lastQuestionPhase) {
                if (phase == MobQuestionPhase.EXTRACTION_SURGE || phase == MobQuestionPhase.CATASTROPHIC_CONTROL) {
                    triggerQuestionSurgeWave(player, data, state, phase);
                }
                state.lastQuestionPhase = phase;
            }
        } else {
            state.lastQuestionPhase = MobQuestionPhase.PRESSURE;
        }
        // These resets cover a direct switch between HUNDRED and QUESTION, where
        // clearOpeningWindows is not called. The windows of the mode just left drop to 0, so their
        // opening checks report false at any non-negative game time.
        if (mode != MobPowerMode.HUNDRED) {
            state.hundredOpeningEndGameTime = 0L;
            state.hundredLaunchLockEndGameTime = 0L;
        }
        if (mode != MobPowerMode.QUESTION) {
            state.questionOpeningEndGameTime = 0L;
            state.questionLaunchLockEndGameTime = 0L;
        }
    }

    private static void clearOpeningWindows(OwnerState state) {
        state.hundredOpeningEndGameTime = 0L;
        state.hundredLaunchLockEndGameTime = 0L;
        state.questionOpeningEndGameTime = 0L;
        state.questionLaunchLockEndGameTime = 0L;
    }

    /**
     * Entry into HUNDRED. It records the entry time for the 100-tick removal counter, opens the
     * 140-tick opening window and the 80-tick launch lock, and seeds storm chunks toward
     * getHundredOpeningTarget straight away. Example at game time 1000: the opening lasts until
     * 1140, and the first helix launch is scheduled for 1080, when the lock ends.
     */
    private static void startHundredOpeningWave(ServerPlayer player, IMobPlayerData data, OwnerState state) {
        long gameTime = player.m_9236_().m_46467_();
        state.hundredEntryGameTime = gameTime;
        state.hundredEntryRemovedBlocks = 0L;
        state.hundredOpeningEndGameTime = gameTime + HUNDRED_OPENING_DURATION_TICKS;
        state.hundredLaunchLockEndGameTime = gameTime + HUNDRED_LAUNCH_LOCK_TICKS;
        // The spawn timer is set to now. tickHundredHelix, which runs later in this same tickOwner
        // call, can therefore top the wave up at once if seeding fell short.
        state.nextHundredSpawnGameTime = gameTime;
        state.nextHundredLaunchGameTime = state.hundredLaunchLockEndGameTime;
        int targetActive = getHundredOpeningTarget(data);
        int seeded = seedHundredOpeningWave(player, data, state, targetActive);
        emitWaveDiagnostics(player, state, "100%_ENTRY", seeded, targetActive);
    }

    /**
     * Entry into QUESTION. Same scheme as the HUNDRED entry, with a 180-tick opening, a 40-tick
     * launch lock and a 200-tick removal counter. The diagnostic label carries the phase name, so
     * entries that start in different phases can be told apart in logs.
     */
    private static void startQuestionOpeningWave(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase) {
        long gameTime = player.m_9236_().m_46467_();
        state.questionEntryGameTime = gameTime;
        state.questionEntryRemovedBlocks = 0L;
        state.questionOpeningEndGameTime = gameTime + QUESTION_OPENING_DURATION_TICKS;
        state.questionLaunchLockEndGameTime = gameTime + QUESTION_LAUNCH_LOCK_TICKS;
        state.nextQuestionSpawnGameTime = gameTime;
        state.nextQuestionLaunchGameTime = state.questionLaunchLockEndGameTime;
        int targetActive = getQuestionOpeningTarget(data);
        int seeded = seedQuestionOpeningWave(player, data, state, targetActive);
        emitWaveDiagnostics(player, state, "???_ENTRY_" + phase.name(), seeded, targetActive);
    }

    /**
     * Target for a surge wave: the phase's steady desired count, but at least the current
     * autonomous count plus 10 (CATASTROPHIC_CONTROL) or plus 6 (EXTRACTION_SURGE), capped at 64.
     * Example: with 30 active and a CATASTROPHIC_CONTROL desired count of 60, max(60, 40) gives
     * 60, so up to 30 more chunks are attempted. Diagnostics are emitted only if something was
     * seeded.
     */
    private static void triggerQuestionSurgeWave(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase) {
        int targetActive = Math.min(MAX_ACTIVE_MACRO_CHUNKS,
                Math.max(getQuestionDesiredActive(data, phase, false),
                        autonomousCount(state) + (phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 10 : 6)));
        int seeded = seedQuestionPhaseWave(player, data, state, phase, targetActive);
        if (seeded > 0) {
            emitWaveDiagnostics(player, state, "???_" + phase.name(), seeded, targetActive);
        }
    }

    /**
     * The try budget is at least 14, otherwise three tries per missing chunk: target 50 with 10
     * active gives max(14, 120) = 120 tries, and the loop also stops once the target is reached.
     * Each try builds a fresh opening profile, which advances state.autonomousSpawnIndex.
     * Successive tries therefore alternate HELIX_LEFT and HELIX_RIGHT and rotate the excavation
     * angle, even when a try fails.
     */
    private static int seedHundredOpeningWave(ServerPlayer player, IMobPlayerData data, OwnerState state, int targetActive) {
        int seeded = 0;
        int attempts = Math.max(14, (targetActive - autonomousCount(state)) * 3);
        for (int i = 0; i < attempts && autonomousCount(state) < targetActive; i++) {
            if (liftStormChunk(player, data, state, 42, MobQuestionPhase.PRESSURE, buildHundredOpeningProfile(data, state), true)) {
                seeded++;
            }
        }
        return seeded;
    }

    /**
     * Same budget rule with a floor of 16. The QUESTION opening profile has no per-try index, so
     * every chunk is CALAMITY, and the excavation angle comes from a fresh random factor on each
     * try.
     */
    private static int seedQuestionOpeningWave(ServerPlayer player, IMobPlayerData data, OwnerState state, int targetActive) {
        int seeded = 0;
        int attempts = Math.max(16, (targetActive - autonomousCount(state)) * 3);
        for (int i = 0; i < attempts && autonomousCount(state) < targetActive; i++) {
            if (liftStormChunk(player, data, state, 42, MobQuestionPhase.PRESSURE, buildQuestionOpeningProfile(data), true)) {
                seeded++;
            }
        }
        return seeded;
    }

    /**
     * Surge waves use the phase's catastrophe profile and charge ticks, with a smaller budget: at
     * least 10 tries, otherwise two per missing chunk. opening is false here, so excavation uses
     * the non-opening radius and depth settings.
     */
    private static int seedQuestionPhaseWave(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase, int targetActive) {
        int seeded = 0;
        int attempts = Math.max(10, (targetActive - autonomousCount(state)) * 2);
        for (int i = 0; i < attempts && autonomousCount(state) < targetActive; i++) {
            if (liftStormChunk(player, data, state, getQuestionChargeTicks(data, phase), phase, buildQuestionCatastropheProfile(data, phase), false)) {
                seeded++;
            }
        }
        return seeded;
    }

    /**
     * Storm lift in two stages. First it tries the basin excavation around a distant column; if
     * that yields enough terrain, that sample becomes the chunk. Otherwise the profile-driven
     * sampler runs with bypassPressure true. Neither stage consumes extraction pressure, so storm
     * waves are limited only by their callers' counts, try budgets and cadences.
     */
    private static boolean liftStormChunk(ServerPlayer player, IMobPlayerData data, OwnerState state,
                                          int chargeTicks, MobQuestionPhase phase, ChunkProfile profile,
                                          boolean opening) {
        MassSample excavationSample = collectStormExcavationSample(player, data, state, profile, opening, phase);
        if (excavationSample != null) {
            boolean spawned = spawnSampledChunk(player, state, excavationSample, profile, true);
            logAutonomousSpawn(player, profile.worldPattern, spawned,
                    spawned
                            ? String.format("excavated blocks=%d span=%d",
                                excavationSample.blockCount,
                                Math.max(excavationSample.sizeX, Math.max(excavationSample.sizeY, excavationSample.sizeZ)))
                            : "excavated terrain tear-out failed");
            return spawned;
        }

        return liftChunkWithProfile(player, data, state, chargeTicks, phase, profile, true);
    }

    // Digs a basin of surface columns around a distant point, stopping each column at the first solid non-liftable block.
    private static MassSample collectStormExcavationSample(ServerPlayer player, IMobPlayerData data, OwnerState state,
                                                           ChunkProfile profile, boolean opening, MobQuestionPhase phase) {
        // resolveStormExcavationColumn returns null when none of its five probe angles finds a
        // usable column. The caller then falls back to liftChunkWithProfile.
        ServerLevel level = player.m_284548_();
        BlockPos columnCenter = resolveStormExcavationColumn(player, data, state, profile, opening, phase);
        if (columnCenter == null) return null;

        // Patch radius, basin floor and per-column depth depend on mode, opening and phase. For a
        // HUNDRED opening: radius 18, floor 6 below the owner's block height, and up to 20 blocks
        // per column plus a random extra. The floor is measured from the owner, not from each
        // column's own surface, so columns already at or below it are skipped.
        int patchRadius = data.getMode() == MobPowerMode.HUNDRED
                ? (opening ? 18 : 14)
                : (phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 18 : (opening ? 15 : 12));
        int basinTargetY = player.m_20183_().m_123342_() - (data.getMode() == MobPowerMode.HUNDRED
                ? (opening ? 6 : 4)
                : (opening ? 8 : 6));
        int maxDepth = data.getMode() == MobPowerMode.HUNDRED
                ? (opening ? 20 : 14)
                : (phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 24 : (opening ? 20 : 16));

        LinkedHashMap<BlockPos, BlockState> selected = new LinkedHashMap<>();
        int columnsUsed = 0;

        // Columns arrive nearest-first from collectExcavationColumns. When maxBlocks is reached,
        // the cleared area is therefore a compact disc around the centre rather than scattered
        // patches.
        for (BlockPos column : collectExcavationColumns(columnCenter, patchRadius)) {
            if (selected.size() >= profile.maxBlocks) {
                break;
            }
            if (!level.m_46805_(column)) continue;

            // The column's top block is one below the MOTION_BLOCKING_NO_LEAVES heightmap value. A
            // column is used only if its top is at least two above the basin floor; with a floor
            // of 58, the top must be 60 or higher.
            int topY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.m_123341_(), column.m_123343_()) - 1;
            if (topY <= basinTargetY + 1) continue;

            int roughness = data.getMode() == MobPowerMode.QUESTION ? 3 : 2;
            // A sine of a linear mix of x and z, scaled by roughness, raises or lowers each
            // column's stopping height by a few blocks, so the basin floor undulates instead of
            // being flat. minY never goes below the level's m_141937_() plus one.
            int targetTop = basinTargetY + Mth.m_14143_((float) (Math.sin(column.m_123341_() * 0.13D + column.m_123343_() * 0.09D) * roughness));
            int minY = Math.max(level.m_141937_() + 1, targetTop);
            // The depth budget is the smaller of two values: the column's height from top to minY,
            // and maxDepth plus a random extra bounded by 7 in QUESTION or 5 otherwise. For
            // example, top 80, minY 60 and maxDepth 14 give min(21, 14 + extra), so one pass cuts
            // a tall column only partway down.
            int depthBudget = Math.min(topY - minY + 1, maxDepth + player.m_217043_().m_188503_(data.getMode() == MobPowerMode.QUESTION ? 7 : 5));
            int removedInColumn = 0;

            // The scan runs top-down. Each column stops at its budget or at minY; the whole
            // collection stops once the sample holds maxBlocks entries.
            for (int y = topY; y >= minY && removedInColumn < depthBudget && selected.size() < profile.maxBlocks; y--) {
                BlockPos pos = new BlockPos(column.m_123341_(), y, column.m_123343_());
                BlockState blockState = level.m_8055_(pos);
                if (!isStormExcavationBlock(level, pos, blockState, player)) {
                    // Rejected blocks met before the first taken block are stepped over. After
                    // that, only rejected blocks for which m_60795_ is true are stepped over, and
                    // any other rejected block ends the column.
                    if (removedInColumn > 0 && !blockState.m_60795_()) {
                        break;
                    }
                    continue;
                }

                selected.putIfAbsent(pos.m_7949_(), blockState);
                if (selected.containsKey(pos)) {
                    removedInColumn++;
                }
            }

            if (removedInColumn > 0) {
                columnsUsed++;
            }
        }

        // Minimum sample size. In the opening it is the profile's minBlocks; otherwise half of it,
        // but never below 72. The result is capped by maxBlocks and never below 96. A profile with
        // minBlocks 200 outside the opening therefore needs max(96, 100) = 100 blocks. At least
        // max(8, patchRadius − 3) columns must also have given blocks, e.g. 15 for radius 18.
        // Without both, the caller falls back to the standard sampler.
        int minimumBlocks = Math.max(96, Math.min(profile.maxBlocks, opening ? profile.minBlocks : Math.max(72, profile.minBlocks / 2)));
        if (selected.size() < minimumBlocks || columnsUsed < Math.max(8, patchRadius - 3)) {
            return null;
        }

        return buildMassSample(player, selected);
    }

    /**
     * Picks the centre column for a basin. HUNDRED places it on a slowly turning bearing driven by
     * autonomousSpawnIndex, so consecutive helix chunks march around the owner about 0.52 radians
     * apart with small jitter. QUESTION picks any bearing. The radius range depends on mode, phase
     * and opening, and is capped by the profile's sampleMaxRadius.
     */
    private static BlockPos resolveStormExcavationColumn(ServerPlayer player, IMobPlayerData data, OwnerState state,
                                                         ChunkProfile profile, boolean opening, MobQuestionPhase phase) {
        ServerLevel level = player.m_284548_();
        double baseAngle = data.getMode() == MobPowerMode.HUNDRED
                ? state.autonomousSpawnIndex * 0.52D + player.m_217043_().m_188500_() * 0.24D
                : player.m_217043_().m_188500_() * (Math.PI * 2.0D);
        double minRadius = data.getMode() == MobPowerMode.HUNDRED
                ? (opening ? 26.0D : 18.0D)
                : (phase == MobQuestionPhase.AFTERMATH ? 22.0D : 16.0D);
        double maxRadius = data.getMode() == MobPowerMode.HUNDRED
                ? Math.min(profile.sampleMaxRadius, opening ? 112.0D : 144.0D)
                : Math.min(profile.sampleMaxRadius, phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 118.0D : (opening ? 96.0D : 82.0D));
        // Raising a uniform value to the power 0.72 pushes it toward 1 (0.25 becomes about 0.37),
        // so QUESTION probes favour the outer part of the radius range. HUNDRED uses the value
        // unchanged.
        double radiusMix = data.getMode() == MobPowerMode.HUNDRED
                ? player.m_217043_().m_188500_()
                : Math.pow(player.m_217043_().m_188500_(), 0.72D);

        // One radius serves all five probes; only the bearing fans out, by up to ±0.90 radians,
        // before the method gives up and returns null.
        for (double angleOffset : new double[]{0.0D, 0.45D, -0.45D, 0.90D, -0.90D}) {
            double angle = baseAngle + angleOffset;
            double radius = Mth.m_14139_(radiusMix, minRadius, maxRadius);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * radius);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * radius);
            BlockPos probe = new BlockPos(x, player.m_20183_().m_123342_(), z);
            if (!level.m_46805_(probe)) continue;

            int topY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            // Columns whose top lies within one block of the level's m_141937_() value are
            // refused, leaving no room for a basin.
            if (topY <= level.m_141937_() + 1) continue;
            return new BlockPos(x, topY, z);
        }

        return null;
    }

    /**
     * Lists every column offset with dx² + dz² ≤ radius², at the centre's Y. Radius 2 yields 13
     * columns: the centre, 4 at distance 1, 4 diagonals and 4 at distance 2.
     */
    private static List<BlockPos> collectExcavationColumns(BlockPos center, int patchRadius) {
        List<BlockPos> columns = new ArrayList<>();
        int radiusSq = patchRadius * patchRadius;
        for (int dx = -patchRadius; dx <= patchRadius; dx++) {
            for (int dz = -patchRadius; dz <= patchRadius; dz++) {
                if (dx * dx + dz * dz > radiusSq) continue;
                columns.add(new BlockPos(center.m_123341_() + dx, center.m_123342_(), center.m_123343_() + dz));
            }
        }
        // Sorting by horizontal distance makes the basin grow outward from its middle. List.sort
        // is stable, so columns at equal distance keep their row-by-row insertion order.
        columns.sort(Comparator.comparingDouble(pos -> horizontalDistanceSq(Vec3.m_82512_(pos), Vec3.m_82512_(center))));
        return columns;
    }

    /**
     * Shares its first five checks with isSafeLiftBlock but omits the m_60812_ shape test. Its
     * final test on m_82557_, from the owner's position to the block centre, uses 16.0 instead of
     * 6.25.
     */
    private static boolean isStormExcavationBlock(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        if (state.m_60795_()) return false;
        if (state.m_155947_()) return false;
        if (!state.m_60819_().m_76178_()) return false;
        if (state.m_60800_(level, pos) < 0.0F) return false;
        if (state.m_60799_() == net.minecraft.world.level.block.RenderShape.INVISIBLE) return false;
        return player.m_20182_().m_82557_(Vec3.m_82512_(pos)) >= 16.0D;
    }

    private static boolean isHundredOpeningActive(OwnerState state, long gameTime) {
        return gameTime < state.hundredOpeningEndGameTime;
    }

    private static boolean isQuestionOpeningActive(OwnerState state, long gameTime) {
        return gameTime < state.questionOpeningEndGameTime;
    }

    /**
     * Opening target is 34 + 20 × power scale (54 at scale 1.0). It is passed to scalePassiveCount
     * with 26 and the 64 cap, then clamped to 64 again.
     */
    private static int getHundredOpeningTarget(IMobPlayerData data) {
        int base = 34 + Mth.m_14143_((float) (MobAbilityRouter.getPowerScale(data) * 20.0D));
        return Math.min(MAX_ACTIVE_MACRO_CHUNKS, data.getQualityPreset().profile().scalePassiveCount(base, 26, MAX_ACTIVE_MACRO_CHUNKS));
    }

    /**
     * Steady target for HUNDRED. Inside the opening window it uses the opening formula but passes
     * 18 instead of 26 as scalePassiveCount's lower argument. Outside it, the base is 24 + 14 ×
     * scale, e.g. 38 at scale 1.0.
     */
    private static int getHundredDesiredActive(IMobPlayerData data, boolean opening) {
        int base = opening
                ? 34 + Mth.m_14143_((float) (MobAbilityRouter.getPowerScale(data) * 20.0D))
                : 24 + Mth.m_14143_((float) (MobAbilityRouter.getPowerScale(data) * 14.0D));
        return Math.min(MAX_ACTIVE_MACRO_CHUNKS, data.getQualityPreset().profile().scalePassiveCount(base, 18, MAX_ACTIVE_MACRO_CHUNKS));
    }

    private static int getQuestionOpeningTarget(IMobPlayerData data) {
        int base = 48 + Mth.m_14143_((float) (MobAbilityRouter.getPowerScale(data) * 24.0D));
        return Math.min(MAX_ACTIVE_MACRO_CHUNKS, data.getQualityPreset().profile().scalePassiveCount(base, 32, MAX_ACTIVE_MACRO_CHUNKS));
    }

    /**
     * Base counts by phase at scale 1.0: PRESSURE 24, EXTRACTION_SURGE 46, CATASTROPHIC_CONTROL
     * 60, AFTERMATH 34. The switch lists all four MobQuestionPhase constants, as a switch
     * expression on an enum without default must. During the opening window the result is raised
     * to at least getQuestionOpeningTarget.
     */
    private static int getQuestionDesiredActive(IMobPlayerData data, MobQuestionPhase phase, boolean opening) {
        int base = switch (phase) {
            case PRESSURE -> 24;
            case EXTRACTION_SURGE -> 38 + Mth.m_14143_((float) (MobAbilityRouter.getPowerScale(data) * 8.0D));
            case CATASTROPHIC_CONTROL -> 48 + Mth.m_14143_((float) (MobAbilityRouter.getPowerScale(data) * 12.0D));
            case AFTERMATH -> 28 + Mth.m_14143_((float) (MobAbilityRouter.getPowerScale(data) * 6.0D));
        };
        int scaled = Math.min(MAX_ACTIVE_MACRO_CHUNKS, data.getQualityPreset().profile().scalePassiveCount(base, 24, MAX_ACTIVE_MACRO_CHUNKS));
        return opening ? Math.max(scaled, getQuestionOpeningTarget(data)) : scaled;
    }

    /**
     * HUNDRED loop with two independent timers. Spawning keeps the autonomous count near the
     * desired value. Launching flings one chunk per pass on a helix path once the swarm is nearly
     * full and the entry lock has passed.
     */
    private static void tickHundredHelix(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase) {
        long gameTime = player.m_9236_().m_46467_();
        boolean opening = isHundredOpeningActive(state, gameTime);
        int desiredActive = getHundredDesiredActive(data, opening);

        if (gameTime >= state.nextHundredSpawnGameTime && autonomousCount(state) < desiredActive) {
            // During the opening, each pass may try as many chunks as are missing, between 4 and
            // 14; a desired count of 54 with 30 active gives 14. Outside it, a pass tries 4 and
            // stops after two successes, which spreads growth over many passes.
            int attempts = opening ? Math.min(14, Math.max(4, desiredActive - autonomousCount(state))) : 4;
            int seeded = 0;
            for (int i = 0; i < attempts && autonomousCount(state) < desiredActive; i++) {
                boolean lifted = liftStormChunk(player, data, state, 42, phase,
                        opening ? buildHundredOpeningProfile(data, state) : buildHundredHelixProfile(data, state),
                        opening);
                if (lifted) {
                    seeded++;
                    if (!opening && seeded >= 2) break;
                }
            }
            // A pass that lifted nothing retries on the very next tick; only a successful pass
            // waits the quality-scaled cadence.
            state.nextHundredSpawnGameTime = gameTime + (seeded > 0
                    ? (opening ? getHundredOpeningSpawnCadence(data) : getHundredSpawnCadence(data))
                    : 1L);
        }

        // Launches need the launch timer, the entry lock and a nearly full swarm: at least max(24,
        // desired − 2) in the opening and max(18, desired − 5) after it. With a steady desired
        // count of 38, at least 33 autonomous chunks must exist before any helix launch.
        if (gameTime >= state.nextHundredLaunchGameTime
                && gameTime >= state.hundredLaunchLockEndGameTime
                && autonomousCount(state) >= Math.max(opening ? 24 : 18, desiredActive - (opening ? 2 : 5))) {
            // When no held autonomous chunk exists, the launch timer is left as it is, so the
            // check runs again on every tick until one appears.
            MobMacroChunkEntity held = findStormLaunchCandidate(state, true);
            if (held != null) {
                boolean launched = launchHelixChunk(player, data, held);
                state.nextHundredLaunchGameTime = gameTime + (launched
                        ? (opening ? getHundredOpeningLaunchCadence(data) : getHundredLaunchCadence(data))
                        : 4L);
            }
        }
    }

    /**
     * QUESTION loop. Spawning works like HUNDRED but with phase-dependent try budgets and
     * cadences. Launching fires a batch per pass and is skipped entirely in PRESSURE.
     */
    private static void tickQuestionCatastrophe(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase) {
        long gameTime = player.m_9236_().m_46467_();
        boolean opening = isQuestionOpeningActive(state, gameTime);
        int desiredActive = getQuestionDesiredActive(data, phase, opening);

        if (gameTime >= state.nextQuestionSpawnGameTime && autonomousCount(state) < desiredActive) {
            // In the opening, a pass may try 5 to 16 chunks depending on the deficit. Outside it,
            // CATASTROPHIC_CONTROL tries 6 and other phases 4.
            int attempts = opening
                    ? Math.min(16, Math.max(5, desiredActive - autonomousCount(state)))
                    : phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 6 : 4;
            int seeded = 0;
            for (int i = 0; i < attempts && autonomousCount(state) < desiredActive; i++) {
                boolean lifted = liftStormChunk(player, data, state, getQuestionChargeTicks(data, phase), phase,
                        opening ? buildQuestionOpeningProfile(data) : buildQuestionCatastropheProfile(data, phase),
                        opening);
                if (lifted) {
                    seeded++;
                    // Outside the opening, CATASTROPHIC_CONTROL keeps lifting after two successes
                    // in a pass, while the other phases stop at two.
                    if (!opening && phase != MobQuestionPhase.CATASTROPHIC_CONTROL && seeded >= 2) break;
                }
            }
            state.nextQuestionSpawnGameTime = gameTime + (seeded > 0
                    ? (opening ? getQuestionOpeningSpawnCadence(data) : getQuestionSpawnCadence(data, phase))
                    : 1L);
        }

        // PRESSURE only builds up the swarm; launching starts with EXTRACTION_SURGE, so the
        // PRESSURE arm of the switch below is never reached from here.
        if (phase == MobQuestionPhase.PRESSURE) {
            return;
        }

        if (gameTime >= state.nextQuestionLaunchGameTime
                && gameTime >= state.questionLaunchLockEndGameTime) {
            // Launches per pass: 3 in EXTRACTION_SURGE (4 during the opening), 5 in
            // CATASTROPHIC_CONTROL (6), 2 in AFTERMATH. The batch ends early when
            // findStormLaunchCandidate finds nothing. A target is searched for before every launch
            // except in AFTERMATH, which launches with none.
            int launches = switch (phase) {
                case PRESSURE -> 0;
                case EXTRACTION_SURGE -> opening ? 4 : 3;
                case CATASTROPHIC_CONTROL -> opening ? 6 : 5;
                case AFTERMATH -> 2;
            };
            boolean launchedAny = false;
            for (int launchIndex = 0; launchIndex < launches; launchIndex++) {
                MobMacroChunkEntity held = findStormLaunchCandidate(state, true);
                if (held == null) break;
                LivingEntity target = phase == MobQuestionPhase.AFTERMATH ? null : acquireQuestionTarget(player, data);
                if (launchQuestionChunk(player, data, held, target, phase)) {
                    launchedAny = true;
                }
            }
            // After at least one launch the phase cadence applies; otherwise the pass is retried
            // after 3 ticks.
            state.nextQuestionLaunchGameTime = gameTime + (launchedAny
                    ? (opening ? getQuestionOpeningLaunchCadence(data, phase) : getQuestionLaunchCadence(data, phase))
                    : 3L);
        }
    }

    /**
     * Passive mode, used when neither HUNDRED nor QUESTION applies and percent is at least 80: it
     * keeps one or two small ORBIT chunks around the owner. Unlike storm lifts these go through
     * liftChunk, whose sampler does not bypass pressure, so each spawn must pay extraction
     * pressure.
     */
    private static void tickPassivePresence(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase) {
        long gameTime = player.m_9236_().m_46467_();
        int desiredAutonomousBase = data.getPercent() >= 95 ? 2 : 1;
        // Base count is 2 from 95 percent up, else 1, scaled by scalePassiveCount within 0 and 2.
        // The other bound is 63 or 64 depending on whether a controlled chunk exists, so it
        // matters only if scalePassiveCount returns more than that. A result of 0 disables passive
        // spawning.
        int desiredAutonomous = Math.min(MAX_ACTIVE_MACRO_CHUNKS - Math.min(1, state.controlledCount()),
                data.getQualityPreset().profile().scalePassiveCount(desiredAutonomousBase, 0, 2));
        if (desiredAutonomous <= 0) return;

        if (gameTime >= state.nextPassiveSpawnGameTime && autonomousCount(state) < desiredAutonomous) {
            // A failed lift, including a pressure denial, waits 26 ticks before the next try,
            // instead of retrying every tick.
            boolean lifted = liftChunk(player, data, true, state, getPassivePresenceChargeTicks(data), phase);
            state.nextPassiveSpawnGameTime = gameTime + (lifted ? getPassiveSpawnCadence(data) : 26L);
        }
    }

    // Checks the heaviest held chunks for overlap and bursts debris at the first colliding pair.
    private static void tickStormInteractions(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase) {
        // At least two autonomous chunks are needed. Only held autonomous chunks are compared
        // below, so launched ones never collide here.
        if (autonomousCount(state) < 2) return;

        long gameTime = player.m_9236_().m_46467_();
        // Cadence in ticks between scans: 12 in HUNDRED, 18 in NORMAL, and in QUESTION 5 for
        // CATASTROPHIC_CONTROL, 7 for EXTRACTION_SURGE and 10 otherwise.
        long cadence = switch (data.getMode()) {
            case HUNDRED -> 12L;
            case QUESTION -> phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 5L : phase == MobQuestionPhase.EXTRACTION_SURGE ? 7L : 10L;
            case NORMAL -> 18L;
        };
        if (gameTime < state.nextStormCollisionGameTime) return;
        // The timer advances before scanning, so a scan that finds no collision still waits a full
        // cadence before the next one.
        state.nextStormCollisionGameTime = gameTime + cadence;

        List<MobMacroChunkEntity> held = new ArrayList<>();
        for (MobMacroChunkEntity chunk : state.chunks) {
            if (chunk == null || chunk.m_213877_() || !chunk.isAutonomous() || !chunk.isHeldState()) continue;
            held.add(chunk);
        }
        // Heaviest first: the pair budget below is spent on the largest masses, and a burst
        // involves the biggest chunk that overlaps anything.
        held.sort(Comparator.comparingInt(MobMacroChunkEntity::getMassBlockCount).reversed());

        int checkedPairs = 0;
        for (int i = 0; i < held.size(); i++) {
            for (int j = i + 1; j < held.size(); j++) {
                MobMacroChunkEntity first = held.get(i);
                MobMacroChunkEntity second = held.get(j);
                // Two chunks collide when their squared distance is within the squared threshold 6
                // + 0.75 × each logical span. Spans of 10 and 6 give 6 + 7.5 + 4.5 = 18, compared
                // as 324.
                double threshold = 6.0D + first.getLogicalMaxSpan() * 0.75D + second.getLogicalMaxSpan() * 0.75D;
                if (first.m_20182_().m_82557_(second.m_20182_()) > threshold * threshold) continue;

                Vec3 midpoint = first.m_20182_().m_82549_(second.m_20182_()).m_82490_(0.5D);
                Vec3 burstDirection = second.m_20182_().m_82546_(first.m_20182_());
                // Chunks with nearly the same position would give a zero-length burst direction,
                // so the owner's m_20154_ vector is used instead.
                if (burstDirection.m_82556_() < 1.0E-4D) {
                    burstDirection = player.m_20154_();
                }

                int fragments = data.getMode() == MobPowerMode.QUESTION
                        ? (phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 8 : 5)
                        : 4;
                MobDebrisController.spawnImpactFragments(
                        player,
                        midpoint,
                        burstDirection,
                        first.getPrimaryBlockState(),
                        second.getSecondaryBlockState(),
                        first.getAccentBlockState(),
                        fragments,
                        Math.max(2.0D, (first.getLogicalMaxSpan() + second.getLogicalMaxSpan()) * 0.30D),
                        data.getMode() == MobPowerMode.QUESTION ? 0.54D : 0.42D,
                        data.getMode() == MobPowerMode.QUESTION ? 2.2F : 1.4F,
                        120
                );
                ModNetworking.sendImpactFxToTracking(
                        player.m_284548_(),
                        midpoint,
                        data.getMode() == MobPowerMode.QUESTION ? 2.4F : 1.7F,
                        8,
                        2
                );
                if (data.getMode() == MobPowerMode.QUESTION) {
                    ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.TERRAIN_IMPACT, 0.62F);
                }
                // At most one burst per scan: the method returns after the first colliding pair.
                return;
            }
            // The pair budget is counted in whole rows. With 5 held chunks, rows add 4, 3, 2 and
            // 1, reaching 10 after the fourth row, so every pair is checked. With 6 held, rows add
            // 5, 4 and 3, so the scan stops at 12 pairs and chunks 4 to 6 are never compared with
            // each other.
            checkedPairs += Math.max(0, held.size() - i - 1);
            if (checkedPairs >= 10) return;
        }
    }

    /**
     * Lift with a profile picked by getAutonomousProfile. Pressure is never bypassed here; this is
     * the path passive presence uses.
     */
    private static boolean liftChunk(ServerPlayer player, IMobPlayerData data, boolean autonomous,
                                     OwnerState state, int chargeTicks, MobQuestionPhase phase) {
        ChunkProfile profile = getAutonomousProfile(player, data, state, autonomous, chargeTicks, phase);
        return liftChunkWithProfile(player, data, state, chargeTicks, phase, profile, false);
    }

    /**
     * Shared lift pipeline: sample, check suitability, price, optionally consume pressure, then
     * spawn. Non-ORBIT profiles go through the shrinking-scale sampler, whose accepted profile
     * (possibly smaller than the one passed in) is used for the spawn. ORBIT profiles use
     * collectMassSample once at full size. Every outcome is reported to logAutonomousSpawn.
     */
    private static boolean liftChunkWithProfile(ServerPlayer player, IMobPlayerData data, OwnerState state,
                                                int chargeTicks, MobQuestionPhase phase, ChunkProfile profile,
                                                boolean bypassPressure) {
        ChunkProfile resolvedProfile = profile;
        MassSample sample;
        if (profile.worldPattern != MobMacroWorldPattern.ORBIT) {
            AutonomousSampleAttempt attempt = collectAutonomousMassSampleWithFallback(player, data, profile);
            if (!attempt.success()) {
                logAutonomousSpawn(player, profile.worldPattern, false, attempt.failureReason());
                return false;
            }
            sample = attempt.sample();
            resolvedProfile = attempt.profile();
        } else {
            sample = collectMassSample(player, data, profile, true);
            if (sample == null) {
                logAutonomousSpawn(player, profile.worldPattern, false, "no coherent terrain sample");
                return false;
            }
        }

        // Storm suitability depends on where the sample origin lies in the profile's radius band.
        // ORBIT suitability is fixed at 0.80 plus 0.20 × charge factor capped at 1, e.g. 0.90 for
        // charge factor 0.5.
        double suitability = profile.worldPattern != MobMacroWorldPattern.ORBIT
                ? getAutonomousSuitability(data, player.m_20182_(), sample.origin, resolvedProfile)
                : 0.80D + Math.min(1.0D, resolvedProfile.chargeFactor) * 0.20D;
        // For non-ORBIT profiles this is the only band check that can fail. Their
        // minimumSuitability is 0, so the per-block filters in the samplers never reject a block,
        // and only the sample's centroid has to fall within the band.
        if (profile.worldPattern != MobMacroWorldPattern.ORBIT && suitability <= 0.0D) {
            logAutonomousSpawn(player, resolvedProfile.worldPattern, false, "sample landed outside the active world-event band");
            return false;
        }

        // The cost is computed even when bypassPressure is set, because it also appears in the
        // denial log line.
        double cost = MobPsychicTuning.getMacroExtractionCost(
                data,
                true,
                sample.blockCount,
                chargeTicks,
                Math.max(0.0D, suitability)
        );
        if (!bypassPressure && !MobExtractionPressureService.tryConsume(player, data, phase, cost)) {
            logAutonomousSpawn(player, resolvedProfile.worldPattern, false, String.format("pressure denied (cost=%.1f)", cost));
            return false;
        }

        boolean spawned = spawnSampledChunk(player, state, sample, resolvedProfile, true);
        String detail = spawned
                ? String.format("blocks=%d span=%d%s",
                sample.blockCount,
                Math.max(sample.sizeX, Math.max(sample.sizeY, sample.sizeZ)),
                bypassPressure ? " opening_wave" : "")
                : "entity spawn or terrain tear-out failed";
        logAutonomousSpawn(player, resolvedProfile.worldPattern, spawned, detail);
        return spawned;
    }

    /**
     * Controlled lift. The charge time picks a requested tier; the tier chain then tries that tier
     * and each smaller one in turn. A tier advances past sampling, pressure and spawning only when
     * each succeeds, and any failure is recorded before moving to the next tier. If all tiers
     * fail, loose debris is tried. Failing that, the most serious recorded reason becomes the
     * message.
     */
    private static ActivationResult liftControlledChunk(ServerPlayer player, IMobPlayerData data, OwnerState state,
                                                        int chargeTicks, MobQuestionPhase phase) {
        ControlledLiftTier requestedTier = getRequestedControlledTier(chargeTicks);
        ChunkProfile requestedProfile = getControlledProfile(player, data, requestedTier, chargeTicks);
        // The target point comes once from the requested tier's profile (its range and band).
        // Smaller tiers reuse it, so a downgraded lift takes terrain from the same spot.
        Vec3 targetPoint = getControlledTargetPoint(player, data, requestedProfile);
        ControlledFailureTracker tracker = new ControlledFailureTracker();

        for (ControlledLiftTier tier : getControlledTierChain(chargeTicks)) {
            ChunkProfile profile = getControlledProfile(player, data, tier, chargeTicks);
            ControlledSampleAttempt attempt = collectControlledMassSample(player, data, targetPoint, profile);
            if (!attempt.success()) {
                tracker.record(attempt.failureReason());
                continue;
            }

            MassSample sample = attempt.sample();
            // Suitability is floored at 0.28 so that a lift near an edge of the field still gets a
            // positive value for pricing.
            double suitability = Math.max(0.28D, MobPsychicTuning.getExtractionSuitability(data, player.m_20182_(), sample.origin));
            double cost = MobPsychicTuning.getMacroExtractionCost(
                    data,
                    false,
                    sample.blockCount,
                    chargeTicks,
                    suitability
            );
            // Pressure is charged only after a sample was found, so tiers that fail to sample cost
            // nothing. A denial records PRESSURE_THIN and moves on to the next smaller tier.
            if (!MobExtractionPressureService.tryConsume(player, data, phase, cost)) {
                tracker.record(ControlledFailureReason.PRESSURE_THIN);
                continue;
            }

            if (!spawnSampledChunk(player, state, sample, profile, false)) {
                tracker.record(ControlledFailureReason.TERRAIN_SHIFTED);
                continue;
            }

            return ActivationResult.success(controlledSuccessMessage(requestedTier, tier));
        }

        // Stage count from the charge picks how many debris pieces to request from upliftTerrain
        // (1 to 4). Any positive return counts as success.
        int fragments = tryFractureFallback(player, chargeTicks);
        if (fragments > 0) {
            return ActivationResult.success(fractureFallbackMessage(fragments));
        }

        // The tracker keeps only the highest-priority reason seen across every tier, so e.g.
        // PROTECTED_RADIUS (70) wins over TOO_THIN (40) even if it came from an earlier tier.
        return ActivationResult.failure(tracker.bestOr(ControlledFailureReason.NO_SURFACE).message());
    }

    /**
     * Turns a sample into an entity. The world blocks are cleared first, and restored in full if
     * the entity cannot be created or added, so a failure leaves the world as sampled. Only after
     * the entity is added is it tracked in state.chunks. A controlled spawn triggers the grab cue
     * and tear cinematic; a storm spawn records removed terrain and a rupture burst; a passive
     * ORBIT spawn does neither.
     */
    private static boolean spawnSampledChunk(ServerPlayer player, OwnerState state, MassSample sample,
                                             ChunkProfile profile, boolean autonomous) {
        if (!removeSampledBlocks(player.m_284548_(), sample.removedBlocks)) {
            return false;
        }

        MobMacroChunkEntity entity = ModEntities.MOB_MACRO_CHUNK.get().m_20615_(player.m_284548_());
        // removeSampledBlocks already succeeded at this point, so every sampled block must be put
        // back.
        if (entity == null) {
            restoreRemovedBlocks(player.m_284548_(), sample.removedBlocks);
            return false;
        }

        entity.setOwnerUuid(player.m_20148_());
        // The entity is configured with the sample's palette, box size and block count and given
        // its owner before being added to the level; beginRise receives the profile's hold, impact
        // and world-pattern parameters together with the sample's suspension angle.
        entity.configureMass(sample.primaryState, sample.secondaryState, sample.accentState,
                sample.sizeX, sample.sizeY, sample.sizeZ, sample.blockCount);
        entity.setAutonomous(autonomous);
        entity.setSpawnGameTime(player.m_9236_().m_46467_());
        entity.setTimeoutTicks(profile.timeoutTicks);
        entity.m_6034_(sample.origin.f_82479_, sample.origin.f_82480_, sample.origin.f_82481_);
        entity.beginRise(
                profile.holdDistance,
                profile.holdVerticalOffset,
                sample.suspensionAngle,
                profile.impactStrength,
                profile.worldPattern,
                profile.worldVerticalSpan,
                profile.worldVerticalRate,
                profile.worldDriftScale
        );

        if (!player.m_284548_().m_7967_(entity)) {
            restoreRemovedBlocks(player.m_284548_(), sample.removedBlocks);
            return false;
        }

        state.chunks.add(entity);
        if (!autonomous) {
            MobAudioSyncController.playCue(player, MobAudioCue.TELEKINETIC_GRAB);
            // Tear intensity is 0.38 + 0.10 × impact strength + block count / 180, capped at 1.1.
            // Strength 2.0 and 90 blocks give 0.38 + 0.20 + 0.50 = 1.08.
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.TERRAIN_TEAR, Math.min(1.1F, 0.38F + profile.impactStrength * 0.10F + sample.blockCount / 180.0F));
        } else if (profile.worldPattern != MobMacroWorldPattern.ORBIT) {
            recordTerrainRemoved(player, state, sample.blockCount);
            applyExtractionRupture(player, sample, profile);
        }
        return true;
    }

    /**
     * Launch of a held controlled chunk along the owner's m_20154_ vector, normalised. The profile
     * is always the QUICK_SLAB one at 0 charge, whatever tier lifted the chunk, so launch speed
     * and impact strength depend only on power scale and quality. A fixed upward term of 0.18 +
     * 0.08 × strength is added to the velocity.
     */
    private static boolean launchControlledChunk(ServerPlayer player, IMobPlayerData data, MobMacroChunkEntity held) {
        ChunkProfile profile = getControlledProfile(player, data, ControlledLiftTier.QUICK_SLAB, 0);
        Vec3 direction = player.m_20154_().m_82541_();
        Vec3 velocity = direction
                .m_82490_(profile.launchSpeed)
                .m_82520_(0.0D, 0.18D + profile.impactStrength * 0.08D, 0.0D);
        held.launch(velocity, profile.impactStrength);
        MobAudioSyncController.playCue(player, MobAudioCue.PSYCHIC_SHOCKWAVE);
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.TERRAIN_LAUNCH, Math.min(1.0F, 0.48F + profile.impactStrength * 0.12F));
        return true;
    }

    /**
     * Helix launch. Velocity mixes a sideways push around the owner, an outward push away from the
     * owner, and a small vertical term. The profile is built with a null state, so
     * buildHundredHelixProfile neither reads nor advances autonomousSpawnIndex, and the
     * alternating spawn pattern is left undisturbed by launches.
     */
    private static boolean launchHelixChunk(ServerPlayer player, IMobPlayerData data, MobMacroChunkEntity held) {
        ChunkProfile profile = getAutonomousProfile(player, data, null, true, 42, MobQuestionPhase.PRESSURE);
        Vec3 radial = held.m_20182_().m_82546_(player.m_20182_());
        Vec3 horizontal = new Vec3(radial.f_82479_, 0.0D, radial.f_82481_);
        // When the chunk is directly above or below the owner, the outward direction is taken from
        // the owner's m_20154_ vector, and from +Z if that is vertical too, so normalisation never
        // divides by zero.
        if (horizontal.m_82556_() < 1.0E-4D) {
            horizontal = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        }
        if (horizontal.m_82556_() < 1.0E-4D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.m_82541_();

        // Rotating the outward unit vector by 90 degrees gives the sideways direction, with side
        // choosing the turn. For outward (1, 0, 0), HELIX_LEFT yields (0, 0, 1) and HELIX_RIGHT
        // (0, 0, −1). The sideways term uses 0.82 × launch speed, the outward term 0.42 + 0.08 ×
        // strength. Impact strength is raised by 0.55 on launch.
        double side = held.getWorldPattern() == MobMacroWorldPattern.HELIX_LEFT ? 1.0D : -1.0D;
        Vec3 tangential = new Vec3(-horizontal.f_82481_ * side, 0.0D, horizontal.f_82479_ * side);
        Vec3 velocity = tangential.m_82490_(profile.launchSpeed * 0.82D)
                .m_82549_(horizontal.m_82490_(0.42D + profile.impactStrength * 0.08D))
                .m_82520_(0.0D, -0.04D + profile.impactStrength * 0.06D, 0.0D);
        held.launch(velocity, profile.impactStrength + 0.55F);
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.TERRAIN_LAUNCH, Math.min(1.18F, 0.66F + (profile.impactStrength + 0.55F) * 0.10F));
        return true;
    }

    /**
     * QUESTION launch. The direction either aims at a target or swirls around the owner. It is
     * then normalised, scaled to launch speed + 0.55 and given an upward kick, larger in
     * CATASTROPHIC_CONTROL. That phase also adds 0.85 to impact strength instead of 0.45.
     */
    private static boolean launchQuestionChunk(ServerPlayer player, IMobPlayerData data, MobMacroChunkEntity held,
                                               LivingEntity target, MobQuestionPhase phase) {
        ChunkProfile profile = getAutonomousProfile(player, data, null, true, getQuestionChargeTicks(data, phase), phase);
        Vec3 direction;
        // With a target, 38% of launches aim at the target's m_146892_ point and the rest swirl.
        if (target != null && (phase == MobQuestionPhase.PRESSURE || player.m_217043_().m_188501_() < 0.38F)) {
            direction = target.m_146892_().m_82546_(held.m_20182_());
        } else {
            Vec3 radial = held.m_20182_().m_82546_(player.m_20182_());
            Vec3 horizontal = new Vec3(radial.f_82479_, 0.0D, radial.f_82481_);
            if (horizontal.m_82556_() < 1.0E-4D) {
                horizontal = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
            }
            if (horizontal.m_82556_() < 1.0E-4D) {
                horizontal = new Vec3(0.0D, 0.0D, 1.0D);
            }
            horizontal = horizontal.m_82541_();

            // The swirl direction comes from the parity of the XOR of the two m_19879_ values, so
            // a given chunk always turns the same way for the same owner.
            double sign = ((held.m_19879_() ^ player.m_19879_()) & 1) == 0 ? 1.0D : -1.0D;
            Vec3 tangential = new Vec3(-horizontal.f_82481_ * sign, 0.0D, horizontal.f_82479_ * sign);
            // horizontal points from the owner to the chunk, so the negative scale in AFTERMATH
            // pulls the launch back toward the owner while the other phases push it outward. The
            // sideways share and the vertical term are randomised per launch.
            Vec3 inward = horizontal.m_82490_(phase == MobQuestionPhase.AFTERMATH ? -0.30D : 0.20D);
            direction = tangential.m_82490_(0.85D + player.m_217043_().m_188500_() * 0.55D)
                    .m_82549_(inward)
                    .m_82520_(0.0D, player.m_217043_().m_188500_() * 0.40D, 0.0D);
        }

        // A degenerate direction, e.g. a target point at the chunk's own position, falls back to a
        // shallow +Z heading before normalisation.
        if (direction.m_82556_() < 1.0E-4D) {
            direction = new Vec3(0.0D, 0.15D, 1.0D);
        }

        Vec3 velocity = direction.m_82541_()
                .m_82490_(profile.launchSpeed + 0.55D)
                .m_82520_(0.0D, phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 0.24D : 0.12D, 0.0D);
        held.launch(velocity, profile.impactStrength + (phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 0.85F : 0.45F));
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.TERRAIN_LAUNCH, Math.min(1.25F, 0.62F + (profile.impactStrength + 0.55F) * 0.12F));
        return true;
    }

    /**
     * Samples a controlled chunk by flood fill from the best anchor near the target point. Each
     * rejected position records its reason in a local tracker, so a failure reports the most
     * serious obstacle met rather than a generic one.
     */
    private static ControlledSampleAttempt collectControlledMassSample(ServerPlayer player, IMobPlayerData data,
                                                                       Vec3 targetPoint, ChunkProfile profile) {
        ServerLevel level = player.m_284548_();
        ControlledFailureTracker tracker = new ControlledFailureTracker();
        BlockPos anchor = findControlledAnchorPosition(level, player, data, targetPoint, profile, tracker);
        if (anchor == null) {
            return ControlledSampleAttempt.failure(tracker.bestOr(ControlledFailureReason.NO_SURFACE));
        }

        LinkedHashMap<BlockPos, BlockState> selected = new LinkedHashMap<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(anchor);

        // Breadth-first growth over the six face neighbours, limited to the profile's ellipsoid
        // and to maxBlocks. The visited set stops positions reached from several neighbours from
        // being evaluated more than once.
        while (!queue.isEmpty() && selected.size() < profile.maxBlocks) {
            BlockPos pos = queue.removeFirst();
            if (!visited.add(pos)) continue;
            if (!isWithinProfileVolume(anchor, pos, profile)) continue;

            if (MobPsychicTuning.isInsideProtectedZone(data, player.m_20182_(), Vec3.m_82512_(pos))) {
                tracker.record(ControlledFailureReason.PROTECTED_RADIUS);
                continue;
            }

            BlockState state = level.m_8055_(pos);
            ControlledFailureReason blockFailure = validateControlledLiftBlock(level, pos, state, player);
            if (blockFailure != null) {
                tracker.record(blockFailure);
                continue;
            }

            selected.put(pos.m_7949_(), state);
            queue.add(pos.m_7494_());
            queue.add(pos.m_122012_());
            queue.add(pos.m_122019_());
            queue.add(pos.m_122029_());
            queue.add(pos.m_122024_());
            queue.add(pos.m_7495_());
        }

        // Too few blocks reports NO_SURFACE when nothing was taken and TOO_THIN otherwise. Because
        // bestOr returns the highest priority recorded, an earlier PROTECTED_RADIUS or WATERLOGGED
        // reason still wins over these.
        if (selected.size() < profile.minBlocks) {
            tracker.record(selected.isEmpty() ? ControlledFailureReason.NO_SURFACE : ControlledFailureReason.TOO_THIN);
            return ControlledSampleAttempt.failure(tracker.bestOr(ControlledFailureReason.TOO_THIN));
        }

        int surfaceBlocks = countSurfaceBlocks(level, selected.keySet());
        // At least minimumSurfaceBlocks of the selected blocks, or all of them if fewer were
        // selected, must have an open face. A mass that is mostly buried is refused as TOO_ROOTED;
        // QUICK_SLAB needs only 2 exposed blocks, MAJOR_LANDMASS 14.
        if (surfaceBlocks < Math.min(selected.size(), profile.minimumSurfaceBlocks)) {
            return ControlledSampleAttempt.failure(ControlledFailureReason.TOO_ROOTED);
        }

        return ControlledSampleAttempt.success(buildMassSample(player, selected));
    }

    /**
     * Sample for the ORBIT path. The target point is the autonomous point when autonomous is true
     * and the aimed hit otherwise. Non-ORBIT autonomous profiles try a connected flood fill first.
     * Otherwise blocks inside the ellipsoid are taken nearest-first up to maxBlocks, and null is
     * returned below minBlocks.
     */
    private static MassSample collectMassSample(ServerPlayer player, IMobPlayerData data, ChunkProfile profile, boolean autonomous) {
        ServerLevel level = player.m_284548_();
        Vec3 targetPoint = autonomous
                ? getAutonomousTargetPoint(player, data, profile)
                : getAimedTargetPoint(player, profile.range);

        BlockPos anchor = findAnchorPosition(level, player, data, targetPoint, autonomous, profile);
        if (anchor == null) return null;

        if (autonomous && profile.worldPattern != MobMacroWorldPattern.ORBIT) {
            MassSample connected = collectConnectedMassSample(player, data, anchor, profile);
            if (connected != null) {
                return connected;
            }
        }

        List<BlockPos> candidates = collectCandidates(anchor, profile);
        LinkedHashMap<BlockPos, BlockState> selected = new LinkedHashMap<>();
        for (BlockPos pos : candidates) {
            BlockState state = level.m_8055_(pos);
            if (!isSafeLiftBlock(level, pos, state, player)) continue;
            if (autonomous) {
                double suitability = getAutonomousSuitability(data, player.m_20182_(), Vec3.m_82512_(pos), profile);
                if (suitability < profile.minimumSuitability) continue;
            }
            selected.put(pos.m_7949_(), state);
            if (selected.size() >= profile.maxBlocks) {
                break;
            }
        }

        if (selected.size() < profile.minBlocks) return null;

        return buildMassSample(player, selected);
    }

    /**
     * Flood fill used by storm profiles. Blocks are filtered by isSafeLiftBlock and suitability,
     * and the result must meet minBlocks and the surface rule, else null so the caller can try the
     * ellipsoid scan.
     */
    private static MassSample collectConnectedMassSample(ServerPlayer player, IMobPlayerData data, BlockPos anchor, ChunkProfile profile) {
        ServerLevel level = player.m_284548_();
        LinkedHashMap<BlockPos, BlockState> selected = new LinkedHashMap<>();
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(anchor);

        while (!queue.isEmpty() && selected.size() < profile.maxBlocks) {
            BlockPos pos = queue.removeFirst();
            if (!visited.add(pos)) continue;
            if (!isWithinProfileVolume(anchor, pos, profile)) continue;

            BlockState state = level.m_8055_(pos);
            if (!isSafeLiftBlock(level, pos, state, player)) continue;
            double suitability = getAutonomousSuitability(data, player.m_20182_(), Vec3.m_82512_(pos), profile);
            if (suitability < profile.minimumSuitability) continue;

            selected.put(pos.m_7949_(), state);
            queue.add(pos.m_7494_());
            queue.add(pos.m_122012_());
            queue.add(pos.m_122019_());
            queue.add(pos.m_122029_());
            queue.add(pos.m_122024_());
            // Downward growth is allowed only while fewer than 70% of maxBlocks are selected. The
            // remaining budget spreads sideways and upward, which keeps the chunk from rooting
            // deep; with maxBlocks 1000, no downward neighbour is queued once 700 blocks are
            // taken.
            if (selected.size() < profile.maxBlocks * 0.70D) {
                queue.add(pos.m_7495_());
            }
        }

        if (selected.size() < profile.minBlocks) {
            return null;
        }

        int surfaceBlocks = countSurfaceBlocks(level, selected.keySet());
        if (surfaceBlocks < Math.min(selected.size(), profile.minimumSurfaceBlocks)) {
            return null;
        }
        return buildMassSample(player, selected);
    }

    /**
     * Tries the profile at full size, then at 0.78, 0.60 and 0.45 scale, and returns the first
     * success together with the scaled profile that produced it. If all four fail, the last
     * failure's reason is returned.
     */
    private static AutonomousSampleAttempt collectAutonomousMassSampleWithFallback(ServerPlayer player, IMobPlayerData data, ChunkProfile profile) {
        AutonomousSampleAttempt lastFailure = AutonomousSampleAttempt.failure("no coherent loaded terrain sample");
        for (double scale : new double[]{1.0D, 0.78D, 0.60D, 0.45D}) {
            ChunkProfile candidate = scale >= 0.999D ? profile : scaleWorldEventProfile(profile, scale);
            AutonomousSampleAttempt attempt = collectAutonomousMassSampleAttempt(player, data, candidate);
            if (attempt.success()) {
                return attempt;
            }
            lastFailure = attempt;
        }
        return lastFailure;
    }

    /**
     * One sampling attempt at a given profile size: find a world-event target point, find an
     * anchor, try the connected fill (non-ORBIT only), then fall back to the ellipsoid scan.
     * Failures carry a text reason for logAutonomousSpawn.
     */
    private static AutonomousSampleAttempt collectAutonomousMassSampleAttempt(ServerPlayer player, IMobPlayerData data, ChunkProfile profile) {
        ServerLevel level = player.m_284548_();
        Vec3 targetPoint = getAutonomousTargetPoint(player, data, profile);
        BlockPos anchor = findAnchorPosition(level, player, data, targetPoint, true, profile);
        if (anchor == null) {
            return AutonomousSampleAttempt.failure("no valid anchor near sampled terrain");
        }

        MassSample connected = profile.worldPattern != MobMacroWorldPattern.ORBIT
                ? collectConnectedMassSample(player, data, anchor, profile)
                : null;
        if (connected != null) {
            return AutonomousSampleAttempt.success(connected, profile);
        }

        List<BlockPos> candidates = collectCandidates(anchor, profile);
        LinkedHashMap<BlockPos, BlockState> selected = new LinkedHashMap<>();
        for (BlockPos pos : candidates) {
            BlockState state = level.m_8055_(pos);
            if (!isSafeLiftBlock(level, pos, state, player)) continue;
            double suitability = getAutonomousSuitability(data, player.m_20182_(), Vec3.m_82512_(pos), profile);
            if (suitability < profile.minimumSuitability) continue;
            selected.put(pos.m_7949_(), state);
            if (selected.size() >= profile.maxBlocks) {
                break;
            }
        }

        if (selected.size() < profile.minBlocks) {
            return AutonomousSampleAttempt.failure(String.format("sample too small (%d/%d)", selected.size(), profile.minBlocks));
        }
        return AutonomousSampleAttempt.success(buildMassSample(player, selected), profile);
    }

    /**
     * Shrinks only the sampling dimensions and block limits; motion, timing and search parameters
     * are copied unchanged. Example at scale 0.60 with halfHorizontal 16, halfHeight 8, minBlocks
     * 400, maxBlocks 1600: radii 10 and 5, minBlocks 144, maxBlocks 960. At 0.45 the floors take
     * over: halfHeight stays 5, minBlocks uses factor 0.35 (140), and maxBlocks uses 0.45 (720).
     */
    private static ChunkProfile scaleWorldEventProfile(ChunkProfile profile, double scale) {
        int halfHorizontal = Math.max(2, (int) Math.round(profile.halfHorizontal * scale));
        int halfHeight = Math.max(1, (int) Math.round(profile.halfHeight * Math.max(0.60D, scale)));
        int minBlocks = Math.max(18, (int) Math.round(profile.minBlocks * Math.max(0.35D, scale * scale)));
        int maxBlocks = Math.max(minBlocks, (int) Math.round(profile.maxBlocks * Math.max(0.45D, scale)));
        int minimumSurfaceBlocks = Math.max(4, (int) Math.round(profile.minimumSurfaceBlocks * Math.max(0.50D, scale)));
        return new ChunkProfile(
                profile.range,
                halfHorizontal,
                halfHeight,
                maxBlocks,
                minBlocks,
                profile.holdDistance,
                profile.holdVerticalOffset,
                profile.impactStrength,
                profile.launchSpeed,
                profile.timeoutTicks,
                profile.preferredBand,
                profile.minimumSuitability,
                profile.chargeFactor,
                profile.anchorSearchRadius,
                profile.anchorSearchAbove,
                profile.anchorSearchBelow,
                minimumSurfaceBlocks,
                profile.controlledTier,
                profile.worldPattern,
                profile.worldVerticalSpan,
                profile.worldVerticalRate,
                profile.worldDriftScale,
                profile.sampleMinRadius,
                profile.sampleMaxRadius,
                profile.sampleHeightBias
        );
    }

    /**
     * Builds the sample summary from the selected blocks: bounding-box size, centroid of block
     * centres, and the three most common states. The map itself is kept as removedBlocks for
     * removal and rollback. It needs a non-empty map, since palette.get(0) on an empty palette
     * would throw.
     */
    private static MassSample buildMassSample(ServerPlayer player, LinkedHashMap<BlockPos, BlockState> selected) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        double sumX = 0.0D;
        double sumY = 0.0D;
        double sumZ = 0.0D;
        Map<BlockState, Integer> counts = new HashMap<>();

        for (Map.Entry<BlockPos, BlockState> entry : selected.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            minX = Math.min(minX, pos.m_123341_());
            minY = Math.min(minY, pos.m_123342_());
            minZ = Math.min(minZ, pos.m_123343_());
            maxX = Math.max(maxX, pos.m_123341_());
            maxY = Math.max(maxY, pos.m_123342_());
            maxZ = Math.max(maxZ, pos.m_123343_());
            sumX += pos.m_123341_() + 0.5D;
            sumY += pos.m_123342_() + 0.5D;
            sumZ += pos.m_123343_() + 0.5D;
            counts.merge(state, 1, Integer::sum);
        }

        // States are ordered by count, descending. Missing ranks repeat the previous one: a
        // single-state sample uses it for all three roles. Equal counts keep HashMap iteration
        // order, which is unspecified.
        List<Map.Entry<BlockState, Integer>> palette = new ArrayList<>(counts.entrySet());
        palette.sort(Map.Entry.<BlockState, Integer>comparingByValue().reversed());
        BlockState primary = palette.get(0).getKey();
        BlockState secondary = palette.size() > 1 ? palette.get(1).getKey() : primary;
        BlockState accent = palette.size() > 2 ? palette.get(2).getKey() : secondary;
        // The origin is the average of block centres, so two blocks at x = 10 and x = 11 give x =
        // 11.0.
        Vec3 origin = new Vec3(
                sumX / selected.size(),
                sumY / selected.size(),
                sumZ / selected.size()
        );

        // Extents are inclusive: blocks spanning x = 10 to 14 give sizeX 5.
        int sizeX = Math.max(1, maxX - minX + 1);
        int sizeY = Math.max(1, maxY - minY + 1);
        int sizeZ = Math.max(1, maxZ - minZ + 1);
        double suspensionAngle = player.m_217043_().m_188500_() * (Math.PI * 2.0D);
        return new MassSample(origin, selected, primary, secondary, accent, sizeX, sizeY, sizeZ, selected.size(), suspensionAngle);
    }

    /**
     * Computes where a controlled lift should look for terrain. The horizontal bearing comes from
     * the hit point, or from the owner's m_20154_ vector when the hit is within 0.2 blocks
     * horizontally. The distance is the hit distance clamped into the field's allowed ring, or a
     * band-specific default on a miss. Height follows the hit unless it missed or is far above or
     * below.
     */
    private static Vec3 getControlledTargetPoint(ServerPlayer player, IMobPlayerData data, ChunkProfile profile) {
        HitResult hit = player.m_19907_(profile.range, 0.0F, false);
        Vec3 ownerCenter = player.m_20182_();
        Vec3 raw = hit.m_82450_();
        Vec3 horizontal = new Vec3(raw.f_82479_ - ownerCenter.f_82479_, 0.0D, raw.f_82481_ - ownerCenter.f_82481_);
        Vec3 lookHorizontal = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        Vec3 direction = horizontal.m_82556_() > 0.04D ? horizontal.m_82541_() : lookHorizontal;
        if (direction.m_82556_() < 1.0E-4D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        }

        MobPsychicTuning.FieldZones zones = MobPsychicTuning.getFieldZones(data);
        // The ring keeps the target beyond innerRadius + 0.9. maxRadius is at least 0.75 beyond
        // minRadius even when outerRadius − 0.6 would fall inside it.
        double minRadius = zones.innerRadius() + 0.9D;
        double maxRadius = Math.max(minRadius + 0.75D, zones.outerRadius() - 0.6D);
        double defaultRadius = switch (profile.preferredBand) {
            case PRIMARY -> zones.bandCenter();
            case TRANSITION -> zones.extractionInnerRadius() + Math.max(1.0D, (zones.extractionOuterRadius() - zones.extractionInnerRadius()) * 0.30D);
            case OUTER -> Math.min(maxRadius, zones.extractionOuterRadius() + 0.75D);
        };
        double rawRadius = Math.sqrt(horizontalDistanceSq(ownerCenter, raw));
        double radius = hit.m_6662_() == HitResult.Type.MISS
                ? defaultRadius
                : Mth.m_14008_(rawRadius, minRadius, maxRadius);
        Vec3 clamped = ownerCenter.m_82549_(direction.m_82490_(radius));

        double y = raw.f_82480_;
        double maxVerticalDrift = 14.0D + profile.halfHeight;
        // Hits more than 14 + halfHeight blocks above or below the owner are treated like a miss.
        // The height then comes from the look's vertical component times the range, passed through
        // Mth.m_14008_ with −5 and 6.
        if (hit.m_6662_() == HitResult.Type.MISS || Math.abs(y - player.m_20186_()) > maxVerticalDrift) {
            y = player.m_20186_() + Mth.m_14008_(player.m_20154_().f_82480_ * profile.range, -5.0D, 6.0D);
        }

        return new Vec3(clamped.f_82479_, y, clamped.f_82481_);
    }

    private static Vec3 getAimedTargetPoint(ServerPlayer player, double range) {
        HitResult hit = player.m_19907_(range, 0.0F, false);
        return hit.m_82450_();
    }

    /**
     * Target for autonomous sampling. Storm patterns use the world-event picker. ORBIT aims along
     * the bearing to the nearest target at a band-dependent radius, raised by 0.35 × the target's
     * m_20206_ value, or at a random bearing when there is no target or it stands directly above
     * or below the owner.
     */
    private static Vec3 getAutonomousTargetPoint(ServerPlayer player, IMobPlayerData data, ChunkProfile profile) {
        if (profile.worldPattern != MobMacroWorldPattern.ORBIT) {
            return getWorldEventTargetPoint(player, data, profile);
        }

        MobPsychicTuning.FieldZones zones = MobPsychicTuning.getFieldZones(data);
        LivingEntity target = acquireQuestionTarget(player, data);
        if (target != null) {
            Vec3 offset = target.m_20182_().m_82546_(player.m_20182_());
            Vec3 horizontal = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_);
            if (horizontal.m_82556_() > 1.0E-4D) {
                double desiredRadius = sampleRadiusForBand(player, zones, profile.preferredBand);
                Vec3 direction = horizontal.m_82541_();
                return player.m_20182_()
                        .m_82549_(direction.m_82490_(desiredRadius))
                        .m_82520_(0.0D, target.m_20206_() * 0.35D, 0.0D);
            }
        }

        double angle = player.m_217043_().m_188500_() * (Math.PI * 2.0D);
        double radius = sampleRadiusForBand(player, zones, profile.preferredBand);
        return player.m_20182_().m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
    }

    /**
     * Band radii. PRIMARY spreads around bandCenter by up to ±40% of the extraction ring width, at
     * least ±0.75: with extraction radii 6 and 10 and centre 8, it ranges over 8 ± 1.6. TRANSITION
     * starts at extractionInnerRadius and OUTER at extractionOuterRadius, each extending outward
     * by a random share of their span.
     */
    private static double sampleRadiusForBand(ServerPlayer player, MobPsychicTuning.FieldZones zones, ExtractionBand band) {
        return switch (band) {
            case PRIMARY -> zones.bandCenter() + (player.m_217043_().m_188500_() - 0.5D) * Math.max(1.5D, (zones.extractionOuterRadius() - zones.extractionInnerRadius()) * 0.8D);
            case TRANSITION -> zones.extractionInnerRadius() + player.m_217043_().m_188500_() * Math.max(1.25D, zones.extractionOuterRadius() - zones.innerRadius());
            case OUTER -> zones.extractionOuterRadius() + player.m_217043_().m_188500_() * Math.max(1.25D, zones.outerRadius() - zones.extractionOuterRadius());
        };
    }

    /**
     * Chooses a distant surface point for storm sampling. CALAMITY sometimes points toward the
     * nearest target; otherwise the bearing is random. The radius is drawn within the profile's
     * sample band, and the picker tries that bearing and four neighbouring ones, stepping inward
     * along each.
     */
    private static Vec3 getWorldEventTargetPoint(ServerPlayer player, IMobPlayerData data, ChunkProfile profile) {
        LivingEntity target = acquireQuestionTarget(player, data);
        double angle;
        // With a target, CALAMITY uses the target's bearing 35% of the time, jittered by up to
        // ±0.575 radians, so some storm chunks are torn from the target's side of the owner.
        if (target != null && profile.worldPattern == MobMacroWorldPattern.CALAMITY && player.m_217043_().m_188501_() < 0.35F) {
            Vec3 offset = target.m_20182_().m_82546_(player.m_20182_());
            angle = Math.atan2(offset.f_82481_, offset.f_82479_) + (player.m_217043_().m_188500_() - 0.5D) * 1.15D;
        } else {
            angle = player.m_217043_().m_188500_() * (Math.PI * 2.0D);
        }

        // CALAMITY raises a uniform value to 0.60, favouring the outer band. Other patterns map it
        // to 0.28–1.0 of the band, never using its inner 28%.
        double radialMix = profile.worldPattern == MobMacroWorldPattern.CALAMITY
                ? Math.pow(player.m_217043_().m_188500_(), 0.60D)
                : 0.28D + player.m_217043_().m_188500_() * 0.72D;
        double desiredRadius = Mth.m_14139_(radialMix, profile.sampleMinRadius, profile.sampleMaxRadius);
        Vec3 loadedTarget = findLoadedWorldEventTargetPoint(player, angle, desiredRadius, profile);
        if (loadedTarget != null) {
            return loadedTarget;
        }

        for (double angleOffset : new double[]{0.45D, -0.45D, 0.90D, -0.90D}) {
            loadedTarget = findLoadedWorldEventTargetPoint(player, angle + angleOffset, desiredRadius, profile);
            if (loadedTarget != null) {
                return loadedTarget;
            }
        }

        // When no probe succeeds, a point at the smaller radius is returned without the checks
        // above. The anchor search may then find nothing, and that attempt fails with "no valid
        // anchor".
        double fallbackRadius = Math.max(12.0D, Math.min(profile.sampleMinRadius, desiredRadius));
        return player.m_20182_().m_82520_(Math.cos(angle) * fallbackRadius, profile.sampleHeightBias, Math.sin(angle) * fallbackRadius);
    }

    private static Vec3 findLoadedWorldEventTargetPoint(ServerPlayer player, double angle, double desiredRadius, ChunkProfile profile) {
        ServerLevel level = player.m_284548_();
        double minRadius = Math.max(12.0D, Math.min(profile.sampleMinRadius, desiredRadius));
        // Steps inward by 8 blocks from the desired radius down to max(12, min(sampleMinRadius,
        // desired)). Desired 100 with sampleMinRadius 44 probes 100, 92, …, 44: eight columns
        // along one bearing.
        for (double radius = desiredRadius; radius >= minRadius; radius -= 8.0D) {
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * radius);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * radius);
            BlockPos column = new BlockPos(x, player.m_20183_().m_123342_(), z);
            if (!level.m_46805_(column)) continue;

            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            // Columns whose surface lies at the very bottom or within two of the m_151558_ value
            // are refused, so the sampled volume has room above and below.
            if (y < level.m_141937_() + 1 || y > level.m_151558_() - 2) {
                continue;
            }
            return new Vec3(x + 0.5D, y + profile.sampleHeightBias, z + 0.5D);
        }
        return null;
    }

    /**
     * ORBIT defers to the field's extraction suitability. Storm patterns score by horizontal
     * distance: 0 outside [sampleMinRadius, sampleMaxRadius], else 0.64 at the edges rising
     * linearly to 0.90 at the middle. With a band of 40 to 200, distance 120 scores 0.90 and
     * distance 60 (progress 0.125, weight 0.25) scores 0.705.
     */
    private static double getAutonomousSuitability(IMobPlayerData data, Vec3 ownerCenter, Vec3 sampleCenter, ChunkProfile profile) {
        if (profile.worldPattern == MobMacroWorldPattern.ORBIT) {
            return MobPsychicTuning.getExtractionSuitability(data, ownerCenter, sampleCenter);
        }

        double distance = Math.sqrt(horizontalDistanceSq(ownerCenter, sampleCenter));
        if (distance < profile.sampleMinRadius || distance > profile.sampleMaxRadius) {
            return 0.0D;
        }

        double progress = (distance - profile.sampleMinRadius) / Math.max(0.001D, profile.sampleMaxRadius - profile.sampleMinRadius);
        double centerWeight = 1.0D - Math.abs(0.5D - progress) / 0.5D;
        return 0.64D + Math.max(0.0D, centerWeight) * 0.26D;
    }

    /**
     * Scans outward in square shells, each shell re-scanning the inner columns, from
     * anchorSearchAbove down to −anchorSearchBelow. Lower scores win and the first position found
     * wins ties. Each invalid position records its reason in the shared tracker, which keeps only
     * the highest priority.
     */
    private static BlockPos findControlledAnchorPosition(ServerLevel level, ServerPlayer player, IMobPlayerData data,
                                                         Vec3 targetPoint, ChunkProfile profile, ControlledFailureTracker tracker) {
        BlockPos center = BlockPos.m_274446_(targetPoint);
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;

        for (int horizontal = 0; horizontal <= profile.anchorSearchRadius; horizontal++) {
            for (int dy = profile.anchorSearchAbove; dy >= -profile.anchorSearchBelow; dy--) {
                for (int dx = -horizontal; dx <= horizontal; dx++) {
                    for (int dz = -horizontal; dz <= horizontal; dz++) {
                        BlockPos pos = center.m_7918_(dx, dy, dz);
                        ControlledFailureReason failure = validateControlledAnchor(level, pos, player, data);
                        if (failure != null) {
                            tracker.record(failure);
                            continue;
                        }

                        int openFaces = countOpenFaces(level, pos);
                        // Lower is better: vertically stretched squared distance, minus 0.55 per
                        // open face, minus 0.60 if the block above is open, plus 0.15 per block of
                        // height difference. The centre with two open faces and open space above
                        // scores −1.7, beating a neighbour one block below with one face open
                        // (1.3225 − 0.55 + 0.15 = 0.9225).
                        double score = distanceBiasSq(center, pos)
                                - openFaces * 0.55D
                                - (isOpenSpace(level, pos.m_7494_()) ? 0.60D : 0.0D)
                                + Math.abs(pos.m_123342_() - center.m_123342_()) * 0.15D;
                        if (score < bestScore) {
                            bestScore = score;
                            bestPos = pos.m_7949_();
                        }
                    }
                }
            }
        }

        return bestPos;
    }

    /**
     * Anchor search for the sampling path. Profile search sizes of 0 fall back to defaults: 6, 10
     * and 12 for storm patterns, 3, 4 and 5 for ORBIT. Storm patterns reward open faces more (0.48
     * per face versus 0.28), and CALAMITY adds 0.04 per block of height difference on top of the
     * shared 0.10.
     */
    private static BlockPos findAnchorPosition(ServerLevel level, ServerPlayer player, IMobPlayerData data,
                                               Vec3 targetPoint, boolean autonomous, ChunkProfile profile) {
        BlockPos center = BlockPos.m_274446_(targetPoint);
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;
        int horizontalLimit = profile.anchorSearchRadius > 0
                ? profile.anchorSearchRadius
                : profile.worldPattern != MobMacroWorldPattern.ORBIT ? 6 : 3;
        int searchAbove = profile.anchorSearchAbove > 0
                ? profile.anchorSearchAbove
                : profile.worldPattern != MobMacroWorldPattern.ORBIT ? 10 : 4;
        int searchBelow = profile.anchorSearchBelow > 0
                ? profile.anchorSearchBelow
                : profile.worldPattern != MobMacroWorldPattern.ORBIT ? 12 : 5;

        for (int horizontal = 0; horizontal <= horizontalLimit; horizontal++) {
            for (int dy = searchAbove; dy >= -searchBelow; dy--) {
                for (int dx = -horizontal; dx <= horizontal; dx++) {
                    for (int dz = -horizontal; dz <= horizontal; dz++) {
                        BlockPos pos = center.m_7918_(dx, dy, dz);
                        BlockState state = level.m_8055_(pos);
                        if (!isSafeLiftBlock(level, pos, state, player)) continue;
                        if (autonomous) {
                            double suitability = getAutonomousSuitability(data, player.m_20182_(), Vec3.m_82512_(pos), profile);
                            if (suitability < profile.minimumSuitability) continue;
                        }

                        int openFaces = countOpenFaces(level, pos);
                        double score = distanceBiasSq(center, pos)
                                - openFaces * (profile.worldPattern != MobMacroWorldPattern.ORBIT ? 0.48D : 0.28D)
                                - (isOpenSpace(level, pos.m_7494_()) ? 0.60D : 0.0D)
                                + Math.abs(pos.m_123342_() - center.m_123342_()) * 0.10D;
                        if (profile.worldPattern == MobMacroWorldPattern.CALAMITY) {
                            score += Math.abs(pos.m_123342_() - center.m_123342_()) * 0.04D;
                        }
                        if (score < bestScore) {
                            bestScore = score;
                            bestPos = pos.m_7949_();
                        }
                    }
                }
            }
        }

        return bestPos;
    }

    /**
     * Lists offsets inside an ellipsoid with semi-axes halfHorizontal + 0.35 and halfHeight +
     * 0.35, accepting a normalised value up to 1.18. With halfHorizontal 2 and halfHeight 1, (2,
     * 0, 0) scores 0.72 and is kept, while (2, 1, 0) scores 1.27 and (2, 0, 2) 1.45, both dropped.
     */
    private static List<BlockPos> collectCandidates(BlockPos anchor, ChunkProfile profile) {
        List<BlockPos> candidates = new ArrayList<>();
        double xDiv = Math.max(1.0D, profile.halfHorizontal + 0.35D);
        double yDiv = Math.max(1.0D, profile.halfHeight + 0.35D);
        double zDiv = xDiv;

        for (int y = -profile.halfHeight; y <= profile.halfHeight; y++) {
            for (int x = -profile.halfHorizontal; x <= profile.halfHorizontal; x++) {
                for (int z = -profile.halfHorizontal; z <= profile.halfHorizontal; z++) {
                    double normalized = (x * x) / (xDiv * xDiv)
                            + (y * y) / (yDiv * yDiv)
                            + (z * z) / (zDiv * zDiv);
                    if (normalized > 1.18D) continue;
                    candidates.add(anchor.m_7918_(x, y, z));
                }
            }
        }

        // Sorting nearest-first by the biased distance makes maxBlocks truncation keep the core of
        // the ellipsoid and drop its rim.
        candidates.sort(Comparator.comparingDouble(pos -> distanceBiasSq(anchor, pos)));
        return candidates;
    }

    /**
     * The same ellipsoid test as collectCandidates, applied one position at a time during flood
     * fills, so both sampling styles share one volume.
     */
    private static boolean isWithinProfileVolume(BlockPos anchor, BlockPos pos, ChunkProfile profile) {
        double dx = pos.m_123341_() - anchor.m_123341_();
        double dy = pos.m_123342_() - anchor.m_123342_();
        double dz = pos.m_123343_() - anchor.m_123343_();
        double xDiv = Math.max(1.0D, profile.halfHorizontal + 0.35D);
        double yDiv = Math.max(1.0D, profile.halfHeight + 0.35D);
        double normalized = (dx * dx) / (xDiv * xDiv)
                + (dy * dy) / (yDiv * yDiv)
                + (dz * dz) / (xDiv * xDiv);
        return normalized <= 1.18D;
    }

    /**
     * Vertical offsets are weighted by 1.15 (1.3225 once squared), so one block up or down counts
     * as farther than one block sideways; searches and sorts favour wide, flat shapes.
     */
    private static double distanceBiasSq(BlockPos center, BlockPos pos) {
        double dx = pos.m_123341_() - center.m_123341_();
        double dy = (pos.m_123342_() - center.m_123342_()) * 1.15D;
        double dz = pos.m_123343_() - center.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    // Removes every sampled block, rolling back the ones already cleared if any block changed or fails to clear.
    private static boolean removeSampledBlocks(ServerLevel level, LinkedHashMap<BlockPos, BlockState> removedBlocks) {
        // Entries are cleared in the map's insertion order. The removed list records only those
        // already replaced, so a rollback puts back exactly those and leaves untouched positions
        // alone.
        List<Map.Entry<BlockPos, BlockState>> removed = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> entry : removedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState expected = entry.getValue();
            BlockState current = level.m_8055_(pos);
            // A block whose state differs from the sampled one aborts the whole removal, so a
            // sample taken earlier can never clear a block that has since been replaced.
            if (!sameBlockState(current, expected)) {
                restoreRemovedBlocks(level, removed);
                return false;
            }
            if (!level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3)) {
                restoreRemovedBlocks(level, removed);
                return false;
            }
            removed.add(entry);
        }
        return true;
    }

    private static boolean sameBlockState(BlockState current, BlockState expected) {
        return current == expected || current.equals(expected);
    }

    /**
     * Restores each listed state with the same flag value 3 used for removal. The map overload
     * copies entries into a list so both rollback paths share this loop.
     */
    private static void restoreRemovedBlocks(ServerLevel level, List<Map.Entry<BlockPos, BlockState>> removedBlocks) {
        for (Map.Entry<BlockPos, BlockState> entry : removedBlocks) {
            level.m_7731_(entry.getKey(), entry.getValue(), 3);
        }
    }

    private static void restoreRemovedBlocks(ServerLevel level, LinkedHashMap<BlockPos, BlockState> removedBlocks) {
        restoreRemovedBlocks(level, new ArrayList<>(removedBlocks.entrySet()));
    }

    /**
     * Filter used by anchor and sample searches. It rejects blocks failing m_60795_, m_155947_ or
     * the fluid-state check, those with a negative m_60800_ value or INVISIBLE render shape, those
     * whose m_60812_ shape reports empty, and any block whose m_82557_ value from the owner's
     * position is below 6.25.
     */
    private static boolean isSafeLiftBlock(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        if (state.m_60795_()) return false;
        if (state.m_155947_()) return false;
        if (!state.m_60819_().m_76178_()) return false;
        if (state.m_60800_(level, pos) < 0.0F) return false;
        if (state.m_60799_() == net.minecraft.world.level.block.RenderShape.INVISIBLE) return false;
        if (state.m_60812_(level, pos).m_83281_()) return false;
        return player.m_20182_().m_82557_(Vec3.m_82512_(pos)) >= 6.25D;
    }

    /**
     * Anchor check for controlled lifts, returning a reason instead of a boolean. An anchor must
     * be outside the protected zone, must pass the block rules, and must have at least one open
     * face; an anchor with none is TOO_ROOTED.
     */
    private static ControlledFailureReason validateControlledAnchor(ServerLevel level, BlockPos pos, ServerPlayer player, IMobPlayerData data) {
        if (MobPsychicTuning.isInsideProtectedZone(data, player.m_20182_(), Vec3.m_82512_(pos))) {
            return ControlledFailureReason.PROTECTED_RADIUS;
        }

        BlockState state = level.m_8055_(pos);
        ControlledFailureReason blockFailure = validateControlledLiftBlock(level, pos, state, player);
        if (blockFailure != null) {
            return blockFailure;
        }

        if (countOpenFaces(level, pos) < 1) {
            return ControlledFailureReason.TOO_ROOTED;
        }
        return null;
    }

    /**
     * Same kinds of checks as isSafeLiftBlock, mapped to player-facing reasons. It adds one rule:
     * a fluid in the block above rejects the block as WATERLOGGED. The first failing check decides
     * the reason.
     */
    private static ControlledFailureReason validateControlledLiftBlock(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        if (state.m_60795_()
                || state.m_60799_() == net.minecraft.world.level.block.RenderShape.INVISIBLE
                || state.m_60812_(level, pos).m_83281_()) {
            return ControlledFailureReason.NO_SURFACE;
        }
        if (state.m_155947_()) {
            return ControlledFailureReason.NO_SURFACE;
        }
        if (!state.m_60819_().m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) {
            return ControlledFailureReason.WATERLOGGED;
        }
        if (state.m_60800_(level, pos) < 0.0F) {
            return ControlledFailureReason.TOO_ROOTED;
        }
        if (player.m_20182_().m_82557_(Vec3.m_82512_(pos)) < 6.25D) {
            return ControlledFailureReason.PROTECTED_RADIUS;
        }
        return null;
    }

    /**
     * Counts blocks with at least one open face; callers compare this against minimumSurfaceBlocks
     * to refuse deeply buried masses.
     */
    private static int countSurfaceBlocks(ServerLevel level, Set<BlockPos> selected) {
        int exposed = 0;
        for (BlockPos pos : selected) {
            if (countOpenFaces(level, pos) > 0) {
                exposed++;
            }
        }
        return exposed;
    }

    /**
     * Checks all six face neighbours with isOpenSpace; the result ranges from 0 to 6.
     */
    private static int countOpenFaces(ServerLevel level, BlockPos pos) {
        int openFaces = 0;
        for (BlockPos neighbor : new BlockPos[]{
                pos.m_7494_(), pos.m_7495_(), pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_()
        }) {
            if (isOpenSpace(level, neighbor)) {
                openFaces++;
            }
        }
        return openFaces;
    }

    /**
     * Open means anything a lift would treat as empty: the m_60795_ check, any fluid, an empty
     * m_60812_ shape, or an INVISIBLE render shape.
     */
    private static boolean isOpenSpace(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_()
                || !state.m_60819_().m_76178_()
                || state.m_60812_(level, pos).m_83281_()
                || state.m_60799_() == net.minecraft.world.level.block.RenderShape.INVISIBLE;
    }

    /**
     * Ignores Y so band and radius checks measure only ground distance from the owner.
     */
    private static double horizontalDistanceSq(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

    /**
     * Charge stage 3, 2 and 1 request 4, 3 and 2 debris pieces; any other stage requests 1. The
     * return value is what upliftTerrain reports, which decides success in liftControlledChunk.
     */
    private static int tryFractureFallback(ServerPlayer player, int chargeTicks) {
        int requested = switch (MobPsychicTuning.getChargeStage(chargeTicks)) {
            case 3 -> 4;
            case 2 -> 3;
            case 1 -> 2;
            default -> 1;
        };
        return MobDebrisController.upliftTerrain(player, requested);
    }

    /**
     * The downgraded wording is used when the tier that succeeded is smaller than the requested
     * one. MAJOR_LANDMASS has no downgraded text because it is the top tier and can only ever be
     * the requested one.
     */
    private static String controlledSuccessMessage(ControlledLiftTier requestedTier, ControlledLiftTier actualTier) {
        boolean downgraded = requestedTier != actualTier;
        return switch (actualTier) {
            case MAJOR_LANDMASS -> "Reality tears wide. Press G again to launch the major landmass.";
            case LARGE_CLUSTER -> downgraded
                    ? "The terrain will not hold a full landmass, but a large cluster tears free. Press G again to launch it."
                    : "A large terrain cluster hangs in your grip. Press G again to launch it.";
            case HEAVY_SLAB -> downgraded
                    ? "The bigger pull breaks down into a heavy slab instead. Press G again to launch it."
                    : "Terrain tears free in a heavy slab. Press G again to launch it.";
            case QUICK_SLAB -> downgraded
                    ? "The ground resists a full tear, but a smaller coherent slab rises instead. Press G again to launch it."
                    : "A coherent slab rises into your grip. Press G again to launch it.";
        };
    }

    private static String fractureFallbackMessage(int fragments) {
        return fragments > 1
                ? "The mass will not tear cleanly. Loose fragments rip free and begin orbiting you instead."
                : "The lift fractures into loose debris instead of a coherent chunk.";
    }

    /**
     * Maps charge stage 3 to MAJOR_LANDMASS, 2 to LARGE_CLUSTER, 1 to HEAVY_SLAB and anything else
     * to QUICK_SLAB.
     */
    private static ControlledLiftTier getRequestedControlledTier(int chargeTicks) {
        return switch (MobPsychicTuning.getChargeStage(chargeTicks)) {
            case 3 -> ControlledLiftTier.MAJOR_LANDMASS;
            case 2 -> ControlledLiftTier.LARGE_CLUSTER;
            case 1 -> ControlledLiftTier.HEAVY_SLAB;
            default -> ControlledLiftTier.QUICK_SLAB;
        };
    }

    /**
     * Fallback order, always from the requested tier down to QUICK_SLAB, so a long charge still
     * gets some lift when the larger shapes fail.
     */
    private static List<ControlledLiftTier> getControlledTierChain(int chargeTicks) {
        return switch (getRequestedControlledTier(chargeTicks)) {
            case MAJOR_LANDMASS -> List.of(
                    ControlledLiftTier.MAJOR_LANDMASS,
                    ControlledLiftTier.LARGE_CLUSTER,
                    ControlledLiftTier.HEAVY_SLAB,
                    ControlledLiftTier.QUICK_SLAB
            );
            case LARGE_CLUSTER -> List.of(
                    ControlledLiftTier.LARGE_CLUSTER,
                    ControlledLiftTier.HEAVY_SLAB,
                    ControlledLiftTier.QUICK_SLAB
            );
            case HEAVY_SLAB -> List.of(
                    ControlledLiftTier.HEAVY_SLAB,
                    ControlledLiftTier.QUICK_SLAB
            );
            case QUICK_SLAB -> List.of(ControlledLiftTier.QUICK_SLAB);
        };
    }

    /**
     * Normalises clamped charge ticks by 60, bends the result with exponent 1.10, scales it by the
     * quality preset's chargeScale and clamps it to 0–1.05. If clampChargeTicks keeps 30 as is,
     * normalized is 0.5 and the curve gives about 0.467 before scaling.
     */
    private static double getControlledChargeFactor(IMobPlayerData data, int chargeTicks) {
        double normalized = MobPsychicTuning.clampChargeTicks(chargeTicks) / 60.0D;
        double curved = Math.pow(normalized, 1.10D);
        return Mth.m_14008_(curved * data.getQualityPreset().profile().chargeScale(), 0.0D, 1.05D);
    }

    /**
     * Nearest living entity within a box extending max(18, field radius) horizontally and 8
     * vertically around the owner's m_20191_ box. The owner is excluded, as is any player for
     * which m_5833_ or m_7500_ holds. Returns null when none qualify.
     */
    private static LivingEntity acquireQuestionTarget(ServerPlayer player, IMobPlayerData data) {
        double radius = Math.max(18.0D, MobPsychicFieldService.getFieldRadius(data));
        List<LivingEntity> targets = player.m_284548_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82377_(radius, 8.0D, radius),
                target -> target != player
                        && target.m_6084_()
                        && (!(target instanceof Player other) || (!other.m_5833_() && !other.m_7500_()))
        );
        targets.sort(Comparator.comparingDouble(target -> target.m_20280_(player)));
        return targets.isEmpty() ? null : targets.get(0);
    }

    /**
     * Every public entry and tickOwner calls this first, so the counters and searches work on live
     * entries only.
     */
    private static void reconcileState(OwnerState state) {
        state.chunks.removeIf(chunk -> chunk == null || chunk.m_213877_());
    }

    /**
     * Called every tick but acts only when keepAutonomous is false. Each removal is logged with
     * the chunk's pattern; controlled chunks are never touched here.
     */
    private static void discardInvalidAutonomous(OwnerState state, boolean keepAutonomous) {
        if (keepAutonomous) return;
        for (MobMacroChunkEntity chunk : new ArrayList<>(state.chunks)) {
            if (chunk != null && !chunk.m_213877_() && chunk.isAutonomous()) {
                Determinant.LOGGER.info("[MobMacro] autonomous discard requested pattern={} reason=owner-no-longer-supports-autonomous",
                        chunk.getWorldPattern().name());
                chunk.m_146870_();
            }
        }
    }

    /**
     * autonomousOnly selects one kind exclusively: true returns only autonomous chunks and false
     * only controlled ones; there is no setting that accepts both. The first held match in
     * insertion order is returned.
     */
    private static MobMacroChunkEntity findHeldChunk(OwnerState state, boolean autonomousOnly) {
        for (MobMacroChunkEntity chunk : state.chunks) {
            if (chunk == null || chunk.m_213877_()) continue;
            if (autonomousOnly && !chunk.isAutonomous()) continue;
            if (!autonomousOnly && chunk.isAutonomous()) continue;
            if (chunk.isHeldState()) {
                return chunk;
            }
        }
        return null;
    }

    /**
     * Score is the chunk's f_19797_ value plus its block count, with 40 added for CALAMITY. The
     * highest score wins, and earlier insertion order wins ties since only a strictly greater
     * score replaces the best.
     */
    private static MobMacroChunkEntity findStormLaunchCandidate(OwnerState state, boolean autonomousOnly) {
        MobMacroChunkEntity best = null;
        int bestScore = Integer.MIN_VALUE;
        for (MobMacroChunkEntity chunk : state.chunks) {
            if (chunk == null || chunk.m_213877_()) continue;
            if (!chunk.isHeldState()) continue;
            if (autonomousOnly && !chunk.isAutonomous()) continue;
            int score = chunk.f_19797_ + chunk.getMassBlockCount();
            if (chunk.getWorldPattern() == MobMacroWorldPattern.CALAMITY) score += 40;
            if (score > bestScore) {
                bestScore = score;
                best = chunk;
            }
        }
        return best;
    }

    private static int autonomousCount(OwnerState state) {
        int count = 0;
        for (MobMacroChunkEntity chunk : state.chunks) {
            if (chunk == null || chunk.m_213877_()) continue;
            if (chunk.isAutonomous()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the raw getPercent, unlike the chunk caps, which use
     * MobAbilityRouter.getEffectivePercent.
     */
    private static boolean shouldPassivePresence(IMobPlayerData data) {
        return data.getPercent() >= 80;
    }

    private static int getControlledChunkCap(IMobPlayerData data) {
        int percent = MobAbilityRouter.getEffectivePercent(data);
        if (percent >= 100) return 3;
        if (percent >= 60) return 2;
        return 1;
    }

    private static int getTotalChunkCap(IMobPlayerData data) {
        int percent = MobAbilityRouter.getEffectivePercent(data);
        if (percent >= 100) return 4;
        if (percent >= 60) return 3;
        return 2;
    }

    /**
     * Cadences are passed through the quality profile's scaleCadence with a base and a second
     * value. HUNDRED spawns every 2 base ticks and launches every 18, and both are shorter during
     * the opening.
     */
    private static long getHundredSpawnCadence(IMobPlayerData data) {
        return data.getQualityPreset().profile().scaleCadence(2L, 1L);
    }

    private static long getHundredOpeningSpawnCadence(IMobPlayerData data) {
        return data.getQualityPreset().profile().scaleCadence(1L, 1L);
    }

    private static long getHundredLaunchCadence(IMobPlayerData data) {
        return data.getQualityPreset().profile().scaleCadence(18L, 6L);
    }

    private static long getHundredOpeningLaunchCadence(IMobPlayerData data) {
        return data.getQualityPreset().profile().scaleCadence(10L, 3L);
    }

    /**
     * Spawn cadence shortens as the catastrophe intensifies: 4 base ticks in PRESSURE, 2 in
     * EXTRACTION_SURGE, 1 in CATASTROPHIC_CONTROL, 3 in AFTERMATH.
     */
    private static long getQuestionSpawnCadence(IMobPlayerData data, MobQuestionPhase phase) {
        long base = switch (phase) {
            case PRESSURE -> 4L;
            case EXTRACTION_SURGE -> 2L;
            case CATASTROPHIC_CONTROL -> 1L;
            case AFTERMATH -> 3L;
        };
        return data.getQualityPreset().profile().scaleCadence(base, 1L);
    }

    private static long getQuestionOpeningSpawnCadence(IMobPlayerData data) {
        return data.getQualityPreset().profile().scaleCadence(1L, 1L);
    }

    /**
     * PRESSURE has a value only because a switch expression over the enum must cover every
     * constant; tickQuestionCatastrophe returns before launching in that phase.
     */
    private static long getQuestionLaunchCadence(IMobPlayerData data, MobQuestionPhase phase) {
        long base = switch (phase) {
            case PRESSURE -> 10L;
            case EXTRACTION_SURGE -> 4L;
            case CATASTROPHIC_CONTROL -> 2L;
            case AFTERMATH -> 6L;
        };
        return data.getQualityPreset().profile().scaleCadence(base, 1L);
    }

    private static long getQuestionOpeningLaunchCadence(IMobPlayerData data, MobQuestionPhase phase) {
        long base = switch (phase) {
            case PRESSURE -> 6L;
            case EXTRACTION_SURGE -> 3L;
            case CATASTROPHIC_CONTROL -> 2L;
            case AFTERMATH -> 4L;
        };
        return data.getQualityPreset().profile().scaleCadence(base, 1L);
    }

    private static long getPassiveSpawnCadence(IMobPlayerData data) {
        return data.getQualityPreset().profile().scaleCadence(28L, 8L);
    }

    private static int getQuestionChargeTicks(IMobPlayerData data, MobQuestionPhase phase) {
        return switch (phase) {
            case PRESSURE -> 26;
            case EXTRACTION_SURGE -> 42;
            case CATASTROPHIC_CONTROL -> 42;
            case AFTERMATH -> 26;
        };
    }

    /**
     * From 95 percent, passive chunks are priced and sized as 26 charge ticks instead of 12.
     */
    private static int getPassivePresenceChargeTicks(IMobPlayerData data) {
        return data.getPercent() >= 95 ? 26 : 12;
    }

    /**
     * Fragment count grows with the cube root of mass and with impact strength: 1000 blocks at
     * strength 4.0 give an inner value of 6 + 5.4 = 11.4. Autonomous chunks add 5 for storm
     * patterns or 2 otherwise. The result is kept within 1 and a cap of 18 for storms, 12 for
     * other autonomous chunks and 8 for controlled ones.
     */
    private static int getImpactFragmentCount(MobMacroChunkEntity chunk) {
        double fragmentScale = Math.cbrt(chunk.getMassBlockCount());
        int fragments = 1 + Mth.m_14143_((float) (fragmentScale * 0.60D + chunk.getImpactStrength() * 1.35D));
        if (chunk.isAutonomous()) {
            fragments += chunk.isStormPattern() ? 5 : 2;
        }
        int cap = chunk.isStormPattern() ? 18 : chunk.isAutonomous() ? 12 : 8;
        return Mth.m_14045_(fragments, 1, cap);
    }

    /**
     * Breaks exposed blocks around an impact. The radius and the number of blocks allowed to break
     * grow with span, strength and mass, multiplied by 1.85 for CALAMITY and 1.45 for other storm
     * patterns. The radius is capped at 9 (storm) or 5, the break count at 64 or 26; autonomous
     * chunks may break 4 extra blocks.
     */
    private static void applyTerrainAftermath(ServerPlayer player, Vec3 origin, MobMacroChunkEntity chunk) {
        ServerLevel level = player.m_284548_();
        BlockPos center = BlockPos.m_274446_(origin);
        double eventScale = chunk.isStormPattern() ? (chunk.getWorldPattern() == MobMacroWorldPattern.CALAMITY ? 1.85D : 1.45D) : 1.0D;
        int radius = Mth.m_14045_(1 + Mth.m_14143_((float) ((chunk.getLogicalMaxSpan() * 0.30D + chunk.getImpactStrength() * 0.65D) * eventScale)), 1, chunk.isStormPattern() ? 9 : 5);
        int maxBroken = Mth.m_14045_(2 + Mth.m_14143_((float) ((Math.cbrt(chunk.getMassBlockCount()) * 1.15D + chunk.getImpactStrength() * 2.1D) * eventScale)) + (chunk.isAutonomous() ? 4 : 0), 0, chunk.isStormPattern() ? 64 : 26);
        List<BlockPos> candidates = new ArrayList<>();
        double radiusSq = (radius + 0.35D) * (radius + 0.35D);

        // The scan covers only two layers below to three above the impact block, inside a sphere
        // of radius + 0.35, so the damage stays a shallow crater.
        for (int y = -2; y <= 3; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    if (Vec3.m_82512_(pos).m_82557_(origin) > radiusSq) continue;
                    BlockState state = level.m_8055_(pos);
                    if (!canBreakAftermathBlock(level, pos, state, chunk.isStormPattern())) continue;
                    candidates.add(pos.m_7949_());
                }
            }
        }

        // Nearest candidates break first, so when maxBroken runs out the crater is centred on the
        // impact. Only breaks that report true from m_46961_ count toward the limit.
        candidates.sort(Comparator.comparingDouble(other -> Vec3.m_82512_(other).m_82557_(origin)));
        int broken = 0;
        for (BlockPos pos : candidates) {
            if (broken >= maxBroken) break;
            if (level.m_46961_(pos, false)) {
                broken++;
            }
        }
    }

    /**
     * A block can break only if it passes the same state checks as lifting and its m_60800_ value
     * is between 0 and 4.5 (storm) or 2.5. It also needs a neighbour above or to a side that
     * passes m_60795_; the neighbour below is not considered, so buried blocks under a floor stay
     * put.
     */
    private static boolean canBreakAftermathBlock(ServerLevel level, BlockPos pos, BlockState state, boolean stormScale) {
        if (state.m_60795_()) return false;
        if (state.m_155947_()) return false;
        if (!state.m_60819_().m_76178_()) return false;

        float destroySpeed = state.m_60800_(level, pos);
        if (destroySpeed < 0.0F || destroySpeed > (stormScale ? 4.5F : 2.5F)) return false;
        if (state.m_60799_() == net.minecraft.world.level.block.RenderShape.INVISIBLE) return false;
        if (state.m_60812_(level, pos).m_83281_()) return false;

        for (BlockPos neighbor : new BlockPos[]{
                pos.m_7494_(), pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_()
        }) {
            if (level.m_8055_(neighbor).m_60795_()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Burst at a storm chunk's extraction site. An impact effect with intensity 0.90 + 0.18 ×
     * strength + 0.08 × cube root of block count, capped at 2.6, is sent to tracking players. One
     * to six fragments are spawned with a fixed upward motion of 0.35.
     */
    private static void applyExtractionRupture(ServerPlayer player, MassSample sample, ChunkProfile profile) {
        float intensity = Math.min(2.6F, 0.90F + profile.impactStrength * 0.18F + (float) Math.cbrt(sample.blockCount) * 0.08F);
        ModNetworking.sendImpactFxToTracking(player.m_284548_(), sample.origin, intensity, 6, 1);
        int fragments = Mth.m_14045_(1 + Mth.m_14143_((float) (Math.cbrt(sample.blockCount) * 0.35D + profile.impactStrength * 0.24D)), 1, 6);
        MobDebrisController.spawnImpactFragments(
                player,
                sample.origin,
                new Vec3(0.0D, 0.35D, 0.0D),
                sample.primaryState,
                sample.secondaryState,
                sample.accentState,
                fragments,
                Math.max(1.4D, sample.sizeX * 0.22D),
                0.22D,
                1.2F,
                100
        );
    }

    /**
     * With autonomous false or in NORMAL mode this builds the passive ORBIT profile; otherwise it
     * builds the current mode's storm profile. A null state reaches buildHundredHelixProfile
     * unchanged.
     */
    private static ChunkProfile getAutonomousProfile(ServerPlayer player, IMobPlayerData data, OwnerState state,
                                                     boolean autonomous, int chargeTicks, MobQuestionPhase phase) {
        if (!autonomous) {
            return buildPassiveAutonomousProfile(player, data, chargeTicks, phase);
        }
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return buildHundredHelixProfile(data, state);
        }
        if (data.getMode() == MobPowerMode.QUESTION) {
            return buildQuestionCatastropheProfile(data, phase);
        }
        return buildPassiveAutonomousProfile(player, data, chargeTicks, phase);
    }

    /**
     * Profile for passive ORBIT chunks and the fallback for any non-storm request. Sizes grow
     * steeply with power scale (exponents 1.85 and 3 horizontally) and linearly with charge, are
     * scaled by the square root of macroMassScale (at least 0.60), then both grow by one block.
     */
    private static ChunkProfile buildPassiveAutonomousProfile(ServerPlayer player, IMobPlayerData data, int chargeTicks,
                                                              MobQuestionPhase phase) {
        MobQualityProfile quality = data.getQualityPreset().profile();
        double scale = MobAbilityRouter.getPowerScale(data);
        double chargeFactor = MobPsychicTuning.getChargeFactor(data, chargeTicks);
        double nonlinear = Math.pow(scale, 1.85D);
        int halfHorizontal = 1 + Mth.m_14143_((float) (1.0D + nonlinear * 4.8D + chargeFactor * 6.0D + Math.pow(scale, 3.0D) * 2.8D));
        int halfHeight = 1 + Mth.m_14143_((float) (1.0D + Math.pow(scale, 1.55D) * 2.4D + chargeFactor * 3.4D));
        double massScale = Math.max(0.60D, quality.macroMassScale());
        halfHorizontal = Math.max(1, (int) Math.round(halfHorizontal * Math.sqrt(massScale)));
        halfHeight = Math.max(1, (int) Math.round(halfHeight * Math.sqrt(massScale)));
        halfHorizontal++;
        halfHeight++;
        // Block limit starts from the full box volume, capped at 6144: halfHorizontal 5 and
        // halfHeight 3 give 11 × 11 × 7 = 847 before quality scaling.
        int baseMaxBlocks = Math.min(MAX_CANDIDATE_BLOCKS, (2 * halfHorizontal + 1) * (2 * halfHorizontal + 1) * (2 * halfHeight + 1));
        int maxBlocks = quality.scaleMacroMass(baseMaxBlocks, 16, MAX_CANDIDATE_BLOCKS);
        // Minimum is about 12% of maxBlocks, never below 4 and never above maxBlocks; roughly 101
        // of 847.
        int minBlocks = Math.max(4, Math.min(maxBlocks, Mth.m_14143_(maxBlocks * 0.12F)));
        double range = 5.5D + Math.pow(scale, 0.80D) * 18.0D + chargeFactor * 7.0D + 6.0D;
        double holdDistance = 3.4D + Math.pow(scale, 0.75D) * 4.0D + chargeFactor * 1.4D;
        double holdVerticalOffset = 0.8D + Math.pow(scale, 0.65D) * 1.8D + chargeFactor * 0.65D + 0.6D;
        float impactStrength = (float) (0.9D + scale * 1.6D + chargeFactor * 1.1D + 0.35D);
        double launchSpeed = 0.7D + scale * 1.35D + chargeFactor * 0.4D + 0.2D;
        int timeoutTicks = 520;
        // AFTERMATH samples in the OUTER band with a lower minimum suitability of 0.22; every
        // other phase uses PRIMARY with 0.45.
        ExtractionBand preferredBand = phase == MobQuestionPhase.AFTERMATH ? ExtractionBand.OUTER : ExtractionBand.PRIMARY;
        double minimumSuitability = preferredBand == ExtractionBand.OUTER ? 0.22D : 0.45D;
        return new ChunkProfile(range, halfHorizontal, halfHeight, maxBlocks, minBlocks, holdDistance,
                holdVerticalOffset, impactStrength, launchSpeed, timeoutTicks, preferredBand,
                minimumSuitability, chargeFactor, 3, 4, 5, Math.max(3, minBlocks / 4), null,
                MobMacroWorldPattern.ORBIT, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Steady HUNDRED profile. At power scale 1.0 and mass scale 1.0 the semi-axes are 15 and 7, a
     * 31 × 31 × 15 box of 14415 blocks capped to 6144. maxBlocks is the smaller of that cap and
     * the quality-scaled 1860.
     */
    private static ChunkProfile buildHundredHelixProfile(IMobPlayerData data, OwnerState state) {
        MobQualityProfile quality = data.getQualityPreset().profile();
        double scale = MobAbilityRouter.getPowerScale(data);
        double massScale = Math.max(1.0D, quality.macroMassScale());
        double multiplier = Math.sqrt(massScale);
        int halfHorizontal = Math.max(7, (int) Math.round((9.0D + scale * 5.8D) * multiplier));
        int halfHeight = Math.max(3, (int) Math.round((4.0D + scale * 3.0D) * multiplier));
        int baseMaxBlocks = Math.min(MAX_CANDIDATE_BLOCKS, (2 * halfHorizontal + 1) * (2 * halfHorizontal + 1) * (2 * halfHeight + 1));
        int targetBase = 780 + Mth.m_14143_((float) (scale * 1080.0D));
        int maxBlocks = Math.min(baseMaxBlocks, quality.scaleMacroMass(targetBase, 220, MAX_CANDIDATE_BLOCKS));
        int minBlocks = Math.max(140, Math.min(maxBlocks, Mth.m_14143_(maxBlocks * 0.24F)));
        // Even spawn indices give HELIX_LEFT and odd ones HELIX_RIGHT, and the index is advanced
        // on every build with a state. Without a state the pattern is HELIX_RIGHT and the index is
        // untouched.
        MobMacroWorldPattern pattern = state != null && (state.autonomousSpawnIndex++ & 1) == 0
                ? MobMacroWorldPattern.HELIX_LEFT
                : MobMacroWorldPattern.HELIX_RIGHT;
        // The trailing arguments are the helix motion settings (vertical span, rate, drift)
        // followed by the sample band, 44 + 22 × scale to 220 + 120 × scale blocks from the owner,
        // which getWorldEventTargetPoint and the excavation radius cap both read.
        return new ChunkProfile(0.0D, halfHorizontal, halfHeight, maxBlocks, minBlocks,
                110.0D + scale * 56.0D, 14.0D + scale * 6.0D, (float) (3.8D + scale * 3.0D),
                1.22D + scale * 0.78D, 1600, ExtractionBand.OUTER, 0.0D, 1.0D, 8, 12, 15,
                Math.max(18, minBlocks / 6), null, pattern, 180.0D + scale * 160.0D,
                0.28D + scale * 0.14D, 12.0D + scale * 6.0D, 44.0D + scale * 22.0D,
                220.0D + scale * 120.0D, 0.0D);
    }

    /**
     * Opening variant of the helix profile with larger shapes (semi-axes at least 9 and 4), a
     * target of 1500 + 2200 × scale blocks, a 1900-tick timeout and a wider, faster helix. It
     * advances autonomousSpawnIndex in the same way.
     */
    private static ChunkProfile buildHundredOpeningProfile(IMobPlayerData data, OwnerState state) {
        MobQualityProfile quality = data.getQualityPreset().profile();
        double scale = MobAbilityRouter.getPowerScale(data);
        double massScale = Math.max(1.05D, quality.macroMassScale());
        double multiplier = Math.sqrt(massScale);
        int halfHorizontal = Math.max(9, (int) Math.round((11.0D + scale * 7.0D) * multiplier));
        int halfHeight = Math.max(4, (int) Math.round((4.5D + scale * 3.8D) * multiplier));
        int baseMaxBlocks = Math.min(MAX_CANDIDATE_BLOCKS, (2 * halfHorizontal + 1) * (2 * halfHorizontal + 1) * (2 * halfHeight + 1));
        int targetBase = 1500 + Mth.m_14143_((float) (scale * 2200.0D));
        int maxBlocks = Math.min(baseMaxBlocks, quality.scaleMacroMass(targetBase, 420, MAX_CANDIDATE_BLOCKS));
        int minBlocks = Math.max(220, Math.min(maxBlocks, Mth.m_14143_(maxBlocks * 0.26F)));
        MobMacroWorldPattern pattern = state != null && (state.autonomousSpawnIndex++ & 1) == 0
                ? MobMacroWorldPattern.HELIX_LEFT
                : MobMacroWorldPattern.HELIX_RIGHT;
        return new ChunkProfile(0.0D, halfHorizontal, halfHeight, maxBlocks, minBlocks,
                140.0D + scale * 70.0D, 18.0D + scale * 8.0D, (float) (5.4D + scale * 3.6D),
                1.38D + scale * 0.82D, 1900, ExtractionBand.OUTER, 0.0D, 1.0D, 10, 14, 18,
                Math.max(24, minBlocks / 6), null, pattern, 240.0D + scale * 180.0D,
                0.40D + scale * 0.18D, 18.0D + scale * 8.0D, 52.0D + scale * 24.0D,
                260.0D + scale * 140.0D, 0.0D);
    }

    /**
     * CALAMITY profile whose every dimension grows with the phase: phaseScale adds 1.0 to 1.95 to
     * both semi-axes, and the block target, hold distance, height, impact, timeout, vertical span
     * and sample band step up from PRESSURE through EXTRACTION_SURGE to CATASTROPHIC_CONTROL, with
     * AFTERMATH between the first two.
     */
    private static ChunkProfile buildQuestionCatastropheProfile(IMobPlayerData data, MobQuestionPhase phase) {
        MobQualityProfile quality = data.getQualityPreset().profile();
        double scale = MobAbilityRouter.getPowerScale(data);
        double massScale = Math.max(1.0D, quality.macroMassScale());
        double multiplier = Math.sqrt(massScale);
        double phaseScale = switch (phase) {
            case PRESSURE -> 1.0D;
            case EXTRACTION_SURGE -> 1.45D;
            case CATASTROPHIC_CONTROL -> 1.95D;
            case AFTERMATH -> 1.20D;
        };
        int halfHorizontal = Math.max(7, (int) Math.round((8.0D + scale * 5.8D + phaseScale) * multiplier));
        int halfHeight = Math.max(4, (int) Math.round((4.0D + scale * 4.2D + phaseScale) * multiplier));
        int baseMaxBlocks = Math.min(MAX_CANDIDATE_BLOCKS, (2 * halfHorizontal + 1) * (2 * halfHorizontal + 1) * (2 * halfHeight + 1));
        int targetBase = switch (phase) {
            case PRESSURE -> 520;
            case EXTRACTION_SURGE -> 1200;
            case CATASTROPHIC_CONTROL -> 2200;
            case AFTERMATH -> 900;
        };
        // CATASTROPHIC_CONTROL at scale 1.0 targets 2200 + 880 = 3080 blocks before quality
        // scaling. Its 33 × 33 × 21 box exceeds 6144, so the cap bounds maxBlocks only if
        // scaleMacroMass returns more than 6144.
        int maxBlocks = Math.min(baseMaxBlocks, quality.scaleMacroMass(targetBase + Mth.m_14143_((float) (scale * 880.0D)), 180, MAX_CANDIDATE_BLOCKS));
        int minBlocks = Math.max(120, Math.min(maxBlocks, Mth.m_14143_(maxBlocks * 0.22F)));
        double holdDistance = switch (phase) {
            case PRESSURE -> 38.0D + scale * 16.0D;
            case EXTRACTION_SURGE -> 62.0D + scale * 24.0D;
            case CATASTROPHIC_CONTROL -> 92.0D + scale * 34.0D;
            case AFTERMATH -> 52.0D + scale * 20.0D;
        };
        double holdVerticalOffset = switch (phase) {
            case PRESSURE -> 14.0D;
            case EXTRACTION_SURGE -> 20.0D;
            case CATASTROPHIC_CONTROL -> 28.0D;
            case AFTERMATH -> 18.0D;
        };
        float impactStrength = switch (phase) {
            case PRESSURE -> (float) (3.0D + scale * 1.4D);
            case EXTRACTION_SURGE -> (float) (4.8D + scale * 2.2D);
            case CATASTROPHIC_CONTROL -> (float) (6.5D + scale * 2.8D);
            case AFTERMATH -> (float) (4.0D + scale * 1.8D);
        };
        double launchSpeed = 1.45D + scale * 0.95D;
        int timeoutTicks = switch (phase) {
            case PRESSURE -> 1200;
            case EXTRACTION_SURGE -> 1440;
            case CATASTROPHIC_CONTROL -> 1920;
            case AFTERMATH -> 1080;
        };
        double verticalSpan = switch (phase) {
            case PRESSURE -> 80.0D;
            case EXTRACTION_SURGE -> 140.0D;
            case CATASTROPHIC_CONTROL -> 220.0D;
            case AFTERMATH -> 110.0D;
        } + scale * 28.0D;
        double verticalRate = switch (phase) {
            case PRESSURE -> 0.08D;
            case EXTRACTION_SURGE -> 0.14D;
            case CATASTROPHIC_CONTROL -> 0.18D;
            case AFTERMATH -> 0.06D;
        };
        double driftScale = switch (phase) {
            case PRESSURE -> 20.0D;
            case EXTRACTION_SURGE -> 32.0D;
            case CATASTROPHIC_CONTROL -> 52.0D;
            case AFTERMATH -> 26.0D;
        } + scale * 3.5D;
        double sampleMinRadius = switch (phase) {
            case PRESSURE -> 28.0D;
            case EXTRACTION_SURGE -> 34.0D;
            case CATASTROPHIC_CONTROL -> 40.0D;
            case AFTERMATH -> 30.0D;
        };
        double sampleMaxRadius = switch (phase) {
            case PRESSURE -> 120.0D;
            case EXTRACTION_SURGE -> 190.0D;
            case CATASTROPHIC_CONTROL -> 260.0D;
            case AFTERMATH -> 150.0D;
        } + scale * 24.0D;
        return new ChunkProfile(0.0D, halfHorizontal, halfHeight, maxBlocks, minBlocks, holdDistance,
                holdVerticalOffset, impactStrength, launchSpeed, timeoutTicks,
                phase == MobQuestionPhase.AFTERMATH ? ExtractionBand.OUTER : ExtractionBand.PRIMARY,
                0.0D, 1.0D, phase == MobQuestionPhase.CATASTROPHIC_CONTROL ? 8 : 7, 14, 16,
                Math.max(14, minBlocks / 7), null, MobMacroWorldPattern.CALAMITY, verticalSpan,
                verticalRate, driftScale, sampleMinRadius, sampleMaxRadius, 0.0D);
    }

    /**
     * Opening CALAMITY profile, used for every QUESTION opening try regardless of phase. It
     * targets 1800 + 2600 × scale blocks, samples from 20 out to 160 + 100 × scale blocks, and
     * holds chunks 64 + 30 × scale out.
     */
    private static ChunkProfile buildQuestionOpeningProfile(IMobPlayerData data) {
        MobQualityProfile quality = data.getQualityPreset().profile();
        double scale = MobAbilityRouter.getPowerScale(data);
        double massScale = Math.max(1.05D, quality.macroMassScale());
        double multiplier = Math.sqrt(massScale);
        int halfHorizontal = Math.max(9, (int) Math.round((10.0D + scale * 6.8D) * multiplier));
        int halfHeight = Math.max(5, (int) Math.round((5.0D + scale * 4.2D) * multiplier));
        int baseMaxBlocks = Math.min(MAX_CANDIDATE_BLOCKS, (2 * halfHorizontal + 1) * (2 * halfHorizontal + 1) * (2 * halfHeight + 1));
        int targetBase = 1800 + Mth.m_14143_((float) (scale * 2600.0D));
        int maxBlocks = Math.min(baseMaxBlocks, quality.scaleMacroMass(targetBase, 360, MAX_CANDIDATE_BLOCKS));
        int minBlocks = Math.max(180, Math.min(maxBlocks, Mth.m_14143_(maxBlocks * 0.20F)));
        return new ChunkProfile(0.0D, halfHorizontal, halfHeight, maxBlocks, minBlocks,
                64.0D + scale * 30.0D, 18.0D + scale * 10.0D, (float) (6.0D + scale * 3.0D),
                1.75D + scale * 1.0D, 1920, ExtractionBand.PRIMARY, 0.0D, 1.0D, 9, 16, 18,
                Math.max(16, minBlocks / 7), null, MobMacroWorldPattern.CALAMITY, 180.0D + scale * 120.0D,
                0.12D + scale * 0.08D, 54.0D + scale * 18.0D, 20.0D,
                160.0D + scale * 100.0D, 0.0D);
    }

    /**
     * Controlled profile per tier. Tier sets base sizes, block counts and search box; power scale
     * and charge factor enlarge them, and quality mass scale (at least 0.65) multiplies the
     * semi-axes by its square root. The tier's ordinal also adds small increments to range, hold,
     * impact and launch speed.
     */
    private static ChunkProfile getControlledProfile(ServerPlayer player, IMobPlayerData data,
                                                     ControlledLiftTier tier, int chargeTicks) {
        MobQualityProfile quality = data.getQualityPreset().profile();
        double scale = MobAbilityRouter.getPowerScale(data);
        double chargeFactor = getControlledChargeFactor(data, chargeTicks);
        double massScale = Math.max(0.65D, quality.macroMassScale());
        double massMultiplier = Math.sqrt(massScale);
        int halfHorizontalBase = switch (tier) {
            case MAJOR_LANDMASS -> 5;
            case LARGE_CLUSTER -> 4;
            case HEAVY_SLAB -> 3;
            case QUICK_SLAB -> 2;
        };
        int halfHeightBase = switch (tier) {
            case MAJOR_LANDMASS -> 3;
            case LARGE_CLUSTER -> 2;
            case HEAVY_SLAB -> 1;
            case QUICK_SLAB -> 1;
        };
        int halfHorizontal = Math.max(1, (int) Math.round((halfHorizontalBase + scale * 1.6D + chargeFactor * 1.8D) * massMultiplier));
        int halfHeight = Math.max(1, (int) Math.round((halfHeightBase + scale * 0.9D + chargeFactor * 1.2D) * massMultiplier));
        int baseMaxBlocks = switch (tier) {
            case MAJOR_LANDMASS -> 220;
            case LARGE_CLUSTER -> 110;
            case HEAVY_SLAB -> 48;
            case QUICK_SLAB -> 18;
        };
        int minBlocksBase = switch (tier) {
            case MAJOR_LANDMASS -> 84;
            case LARGE_CLUSTER -> 40;
            case HEAVY_SLAB -> 16;
            case QUICK_SLAB -> 6;
        };
        // Block cap before quality scaling is the tier base times 0.85 + 0.45 × scale + 0.35 ×
        // charge: at scale 1 and full charge the factor is 1.65, giving 363 for MAJOR_LANDMASS and
        // 30 for QUICK_SLAB.
        int scaledBase = (int) Math.round(baseMaxBlocks * (0.85D + scale * 0.45D + chargeFactor * 0.35D));
        int maxBlocks = quality.scaleMacroMass(scaledBase, minBlocksBase, MAX_CANDIDATE_BLOCKS);
        int minBlocks = Math.min(maxBlocks, Math.max(4, (int) Math.round(minBlocksBase * Math.max(0.75D, Math.sqrt(massScale)))));
        // These increments use ordinal(), so they depend on the declaration order of
        // ControlledLiftTier. MAJOR_LANDMASS (ordinal 3) gains 3.6 blocks of range over
        // QUICK_SLAB.
        double range = 6.0D + Math.pow(scale, 0.80D) * 12.0D + chargeFactor * 4.5D + tier.ordinal() * 1.2D;
        double holdDistance = 3.5D + Math.pow(scale, 0.75D) * 3.8D + chargeFactor * 0.9D + tier.ordinal() * 0.3D;
        double holdVerticalOffset = 0.9D + Math.pow(scale, 0.65D) * 1.8D + chargeFactor * 0.45D + tier.ordinal() * 0.22D;
        float impactStrength = (float) (1.0D + scale * 1.4D + chargeFactor * 0.75D + tier.ordinal() * 0.28D);
        double launchSpeed = 0.8D + scale * 1.15D + chargeFactor * 0.25D + tier.ordinal() * 0.1D;
        int anchorSearchRadius = switch (tier) {
            case MAJOR_LANDMASS -> 5;
            case LARGE_CLUSTER -> 4;
            case HEAVY_SLAB -> 3;
            case QUICK_SLAB -> 2;
        };
        int anchorSearchAbove = switch (tier) {
            case MAJOR_LANDMASS -> 7;
            case LARGE_CLUSTER -> 6;
            case HEAVY_SLAB -> 5;
            case QUICK_SLAB -> 4;
        };
        int anchorSearchBelow = switch (tier) {
            case MAJOR_LANDMASS -> 8;
            case LARGE_CLUSTER -> 7;
            case HEAVY_SLAB -> 6;
            case QUICK_SLAB -> 5;
        };
        int minimumSurfaceBlocks = switch (tier) {
            case MAJOR_LANDMASS -> 14;
            case LARGE_CLUSTER -> 8;
            case HEAVY_SLAB -> 4;
            case QUICK_SLAB -> 2;
        };
        ExtractionBand preferredBand = switch (tier) {
            case MAJOR_LANDMASS -> ExtractionBand.OUTER;
            case LARGE_CLUSTER, HEAVY_SLAB -> ExtractionBand.PRIMARY;
            case QUICK_SLAB -> ExtractionBand.TRANSITION;
        };

        return new ChunkProfile(range, halfHorizontal, halfHeight, maxBlocks, minBlocks, holdDistance,
                holdVerticalOffset, impactStrength, launchSpeed, 360, preferredBand, 0.0D,
                chargeFactor, anchorSearchRadius, anchorSearchAbove, anchorSearchBelow,
                minimumSurfaceBlocks, tier, MobMacroWorldPattern.ORBIT, 0.0D, 0.0D, 0.0D,
                0.0D, 0.0D, 0.0D);
    }

    /**
     * Player-facing failure reasons. The tracker keeps the highest priority seen, so the order of
     * these numbers decides which message a player gets when several things went wrong.
     */
    private enum ControlledFailureReason {
        GRIP_SATURATED("Your psychic grip is saturated. Launch the terrain you already hold first.", 90),
        PRESSURE_THIN("Your psychic pressure is stretched thin. Let the field recover for a moment.", 80),
        PROTECTED_RADIUS("Too close to your body. Aim farther out before tearing terrain free.", 70),
        WATERLOGGED("That terrain is too waterlogged to grip cleanly.", 60),
        TOO_ROOTED("That terrain is too buried to tear out intact.", 50),
        TOO_THIN("That surface is too thin to hold together.", 40),
        TERRAIN_SHIFTED("The terrain shifted before the lock completed.", 30),
        NO_SURFACE("No coherent surface is in your sightline.", 20);

        private final String message;
        private final int priority;

        ControlledFailureReason(String message, int priority) {
            this.message = message;
            this.priority = priority;
        }

        private String message() {
            return message;
        }
    }

    /**
     * Keeps the highest-priority reason recorded. Null is ignored, and an equal priority does not
     * replace the current best.
     */
    private static final class ControlledFailureTracker {
        private ControlledFailureReason bestReason;

        private void record(ControlledFailureReason reason) {
            if (reason == null) return;
            if (bestReason == null || reason.priority > bestReason.priority) {
                bestReason = reason;
            }
        }

        private ControlledFailureReason bestOr(ControlledFailureReason fallback) {
            return bestReason != null ? bestReason : fallback;
        }
    }

    /**
     * Average block count of live autonomous chunks, rounded, or 0 when there are none. Used only
     * in diagnostics.
     */
    private static int getAverageAutonomousBlockCount(OwnerState state) {
        int total = 0;
        int count = 0;
        for (MobMacroChunkEntity chunk : state.chunks) {
            if (chunk == null || chunk.m_213877_() || !chunk.isAutonomous()) continue;
            total += chunk.getMassBlockCount();
            count++;
        }
        return count == 0 ? 0 : Math.round((float) total / (float) count);
    }

    /**
     * Adds to the HUNDRED counter within 100 ticks of entry or the QUESTION counter within 200
     * ticks, matching the removed_5s and removed_10s labels. An entry time of 0 disables counting
     * because of the > 0 guard.
     */
    private static void recordTerrainRemoved(ServerPlayer player, OwnerState state, int blockCount) {
        long gameTime = player.m_9236_().m_46467_();
        MobStateAccess.get(player).ifPresent(data -> {
            if (data.getMode() == MobPowerMode.HUNDRED
                    && state.hundredEntryGameTime > 0L
                    && gameTime - state.hundredEntryGameTime <= 100L) {
                state.hundredEntryRemovedBlocks += blockCount;
            } else if (data.getMode() == MobPowerMode.QUESTION
                    && state.questionEntryGameTime > 0L
                    && gameTime - state.questionEntryGameTime <= 200L) {
                state.questionEntryRemovedBlocks += blockCount;
            }
        });
    }

    /**
     * Returns an empty string unless the mode is HUNDRED or QUESTION, so diagnostic lines end
     * cleanly in NORMAL mode.
     */
    private static String getRemovalWindowDiagnostics(ServerPlayer player, OwnerState state) {
        return MobStateAccess.get(player).map(data -> {
            if (data.getMode() == MobPowerMode.HUNDRED) {
                return String.format(" removed_5s=%d", state.hundredEntryRemovedBlocks);
            }
            if (data.getMode() == MobPowerMode.QUESTION) {
                return String.format(" removed_10s=%d", state.questionEntryRemovedBlocks);
            }
            return "";
        }).orElse("");
    }

    /**
     * Summarises a seeded wave: label, seeded count, target, live autonomous count, average size
     * and removal counter. The message goes to the player only when DEBUG_DIAGNOSTICS is on; the
     * log line is written either way.
     */
    private static void emitWaveDiagnostics(ServerPlayer player, OwnerState state, String label,
                                            int seeded, int targetActive) {
        int active = autonomousCount(state);
        int averageBlocks = getAverageAutonomousBlockCount(state);
        String message = String.format("%s seeded=%d target=%d active_autonomous=%d avg_blocks=%d%s",
                label, seeded, targetActive, active, averageBlocks, getRemovalWindowDiagnostics(player, state));
        if (DEBUG_DIAGNOSTICS) {
            player.m_5661_(Component.m_237113_("[MobDbg] " + message), true);
        }
        Determinant.LOGGER.info("[MobMacro] {} {}", player.m_6302_(), message);
    }

    /**
     * Runtime summary at most once every 20 ticks per owner, gated on the flag. The throttle timer
     * lives in OwnerState, so a removed and recreated state may emit again at once.
     */
    private static void emitRuntimeDiagnostics(ServerPlayer player, IMobPlayerData data, OwnerState state, MobQuestionPhase phase) {
        if (!DEBUG_DIAGNOSTICS) return;
        long gameTime = player.m_9236_().m_46467_();
        if (gameTime < state.nextDiagnosticGameTime) return;
        state.nextDiagnosticGameTime = gameTime + 20L;

        int autonomous = autonomousCount(state);
        int averageBlocks = getAverageAutonomousBlockCount(state);
        String pattern = getRuntimePatternLabel(data, phase);
        String message = String.format("pattern=%s active_autonomous=%d avg_blocks=%d opening=%s%s",
                pattern,
                autonomous,
                averageBlocks,
                getOpeningLabel(data, state, gameTime),
                getRemovalWindowDiagnostics(player, state));
        player.m_5661_(Component.m_237113_("[MobDbg] " + message), true);
        Determinant.LOGGER.info("[MobMacro] {} runtime {}", player.m_6302_(), message);
    }

    private static String getOpeningLabel(IMobPlayerData data, OwnerState state, long gameTime) {
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return Boolean.toString(isHundredOpeningActive(state, gameTime));
        }
        if (data.getMode() == MobPowerMode.QUESTION) {
            return Boolean.toString(isQuestionOpeningActive(state, gameTime));
        }
        return "false";
    }

    private static String getRuntimePatternLabel(IMobPlayerData data, MobQuestionPhase phase) {
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return "HELIX";
        }
        if (data.getMode() == MobPowerMode.QUESTION) {
            return "CALAMITY_" + phase.name();
        }
        return "ORBIT";
    }

    /**
     * Successful spawns log at info and failures at warn; nothing is logged when DEBUG_DIAGNOSTICS
     * is off.
     */
    private static void logAutonomousSpawn(ServerPlayer player, MobMacroWorldPattern pattern, boolean success, String detail) {
        String status = success ? "success" : "failure";
        if (DEBUG_DIAGNOSTICS) {
            if (success) {
                Determinant.LOGGER.info("[MobMacro] {} autonomous spawn {} pattern={} {}", player.m_6302_(), status, pattern.name(), detail);
            } else {
                Determinant.LOGGER.warn("[MobMacro] {} autonomous spawn {} pattern={} {}", player.m_6302_(), status, pattern.name(), detail);
            }
        }
    }

    /**
     * Per-owner mutable state. All time fields are absolute game times, and their default 0 means
     * due now or no window active. lastMode and lastQuestionPhase start at NORMAL and PRESSURE,
     * which is what makes a fresh state treat the current mode as a new entry.
     */
    private static final class OwnerState {
        /**
         * Insertion-ordered so findHeldChunk and findStormLaunchCandidate prefer earlier-added
         * chunks on ties.
         */
        private final Set<MobMacroChunkEntity> chunks = new LinkedHashSet<>();
        private long nextHundredSpawnGameTime;
        private long nextHundredLaunchGameTime;
        private long nextQuestionSpawnGameTime;
        private long nextQuestionLaunchGameTime;
        private long nextPassiveSpawnGameTime;
        private long nextStormCollisionGameTime;
        private long nextDiagnosticGameTime;
        private long hundredEntryGameTime;
        private long questionEntryGameTime;
        private long hundredEntryRemovedBlocks;
        private long questionEntryRemovedBlocks;
        /**
         * End times of the opening windows and launch locks; handleModeTransition and
         * clearOpeningWindows zero them when the mode is left.
         */
        private long hundredOpeningEndGameTime;
        private long hundredLaunchLockEndGameTime;
        private long questionOpeningEndGameTime;
        private long questionLaunchLockEndGameTime;
        /**
         * Advanced by each HUNDRED profile built with this state; its parity picks the helix
         * direction and its value sets the HUNDRED excavation bearing.
         */
        private int autonomousSpawnIndex;
        private MobPowerMode lastMode = MobPowerMode.NORMAL;
        private MobQuestionPhase lastQuestionPhase = MobQuestionPhase.PRESSURE;

        /**
         * Counts live non-autonomous entries. This is the number compared with
         * getControlledChunkCap in activate.
         */
        private int controlledCount() {
            int count = 0;
            for (MobMacroChunkEntity chunk : chunks) {
                if (chunk == null || chunk.m_213877_()) continue;
                if (!chunk.isAutonomous()) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Outcome of activate: a success flag plus the message for the player.
     */
    public record ActivationResult(boolean success, String message) {
        public static ActivationResult success(String message) {
            return new ActivationResult(true, message);
        }

        public static ActivationResult failure(String message) {
            return new ActivationResult(false, message);
        }
    }

    /**
     * All parameters for one lift: sampling volume and limits, hold and launch behaviour, anchor
     * search box, surface requirement, and the world-pattern motion and sample band. Storm
     * profiles leave range at 0 and minimumSuitability at 0; ORBIT profiles leave the pattern
     * motion and band fields at 0.
     */
    private record ChunkProfile(double range, int halfHorizontal, int halfHeight, int maxBlocks, int minBlocks,
                                double holdDistance, double holdVerticalOffset, float impactStrength,
                                double launchSpeed, int timeoutTicks, ExtractionBand preferredBand,
                                double minimumSuitability, double chargeFactor, int anchorSearchRadius,
                                int anchorSearchAbove, int anchorSearchBelow, int minimumSurfaceBlocks,
                                ControlledLiftTier controlledTier, MobMacroWorldPattern worldPattern,
                                double worldVerticalSpan, double worldVerticalRate, double worldDriftScale,
                                double sampleMinRadius, double sampleMaxRadius, double sampleHeightBias) {
    }

    /**
     * removedBlocks is the same insertion-ordered map the sample was built from. It maps positions
     * to the states expected there, and drives both removal and rollback.
     */
    private record MassSample(Vec3 origin, LinkedHashMap<BlockPos, BlockState> removedBlocks,
                              BlockState primaryState, BlockState secondaryState, BlockState accentState,
                              int sizeX, int sizeY, int sizeZ, int blockCount, double suspensionAngle) {
    }

    /**
     * Exactly one of sample and failureReason is set; success() tests only the sample.
     */
    private record ControlledSampleAttempt(MassSample sample, ControlledFailureReason failureReason) {
        private static ControlledSampleAttempt success(MassSample sample) {
            return new ControlledSampleAttempt(sample, null);
        }

        private static ControlledSampleAttempt failure(ControlledFailureReason failureReason) {
            return new ControlledSampleAttempt(null, failureReason);
        }

        private boolean success() {
            return sample != null;
        }
    }

    /**
     * A success carries the profile that produced the sample, which may be a scaled-down copy;
     * success() requires both the sample and the profile.
     */
    private record AutonomousSampleAttempt(MassSample sample, ChunkProfile profile, String failureReason) {
        private static AutonomousSampleAttempt success(MassSample sample, ChunkProfile profile) {
            return new AutonomousSampleAttempt(sample, profile, null);
        }

        private static AutonomousSampleAttempt failure(String failureReason) {
            return new AutonomousSampleAttempt(null, null, failureReason);
        }

        private boolean success() {
            return sample != null && profile != null;
        }
    }

    /**
     * Radius band used to place controlled and ORBIT targets relative to the field zones: PRIMARY
     * around bandCenter, TRANSITION from extractionInnerRadius outward, OUTER beyond
     * extractionOuterRadius.
     */
    private enum ExtractionBand {
        PRIMARY,
        TRANSITION,
        OUTER
    }

    /**
     * Declaration order matters: getControlledProfile adds increments based on ordinal(), so
     * QUICK_SLAB must stay smallest and MAJOR_LANDMASS largest.
     */
    private enum ControlledLiftTier {
        QUICK_SLAB,
        HEAVY_SLAB,
        LARGE_CLUSTER,
        MAJOR_LANDMASS
    }
}
