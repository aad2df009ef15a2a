/*
 * Routes psychic ability requests from a mob-mode player to the matching ability class. It keeps
 * one OwnerState per player UUID in a static map, holding cooldowns, pending feedback text and
 * each ability's in-progress state. A request passes the mob, active and unlock checks and then
 * the cooldown check before the ability's execute runs; afterwards the router either sets the
 * cooldown or shows a failure line on the action bar. The per-player tick counts cooldowns down,
 * lets each ability advance its state, and drops the entry once nothing is left in it. Cleanup
 * methods remove an owner's entry and release grabbed entities through the grab ability.
 */
package com.example.examplemod.mob.server.ability;

import com.example.examplemod.Determinant;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.mob.ability.MobAbilityType;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.server.MobStateAccess;
import com.example.examplemod.mob.server.MobSurvivalProgressionService;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class MobAbilityRouter {
    /**
     * Keyed by player UUID. An entry lives only while some cooldown, grab target, slammed target
     * or ability state is present, because handleRequest and tick remove entries once
     * OwnerState.isEmpty() holds.
     */
    private static final Map<UUID, OwnerState> OWNER_STATES = new HashMap<>();

    private MobAbilityRouter() {
    }

    /**
     * Does nothing when MobStateAccess yields no data for the player; chargeTicks is read only by
     * the terrain uplift branch.
     */
    public static void handleRequest(ServerPlayer player, MobAbilityType abilityType, int chargeTicks) {
        MobStateAccess.get(player).ifPresent(data -> handleRequest(player, data, abilityType, chargeTicks));
    }

    /**
     * An inactive mob state tears down all held state, and a player with no entry costs nothing.
     * Cooldowns are decremented once per call, before the abilities advance in a fixed order that
     * starts with the grab.
     */
    public static void tick(ServerPlayer player, IMobPlayerData data) {
        if (!data.isMobActive()) {
            cleanupForOwner(player);
            return;
        }

        // No entry means nothing has been used since the last cleanup or removal, so there is
        // nothing to advance.
        OwnerState state = OWNER_STATES.get(player.m_20148_());
        if (state == null) {
            return;
        }

        state.tickCooldowns();
        MobTelekineticGrabAbility.tick(player, data, state);
        MobPsychicCrushAbility.tick(player, data, state);
        MobRepulsionWaveAbility.tick(player, data, state);
        MobPsychicImplosionAbility.tick(player, data, state);
        MobPsychicBarrageAbility.tick(player, data, state);

        // Drops the entry once every ability has finished and all cooldowns have run out, so idle
        // players keep no map entry.
        if (state.isEmpty()) {
            OWNER_STATES.remove(player.m_20148_());
        }
    }

    /**
     * Removes the entry first, then lets the grab ability restore held entities with the player at
     * hand. The remaining state is nulled so any code still holding this OwnerState sees it as
     * empty.
     */
    public static void cleanupForOwner(ServerPlayer player) {
        OwnerState state = OWNER_STATES.remove(player.m_20148_());
        if (state == null) {
            return;
        }

        MobTelekineticGrabAbility.cleanup(player, state);
        state.crushState = null;
        state.repulsionState = null;
        state.implosionState = null;
        state.barrageState = null;
        state.slammedTargets.clear();
    }

    /**
     * Variant for when only the UUID is known, as in clearAll; grab cleanup runs without a player
     * reference.
     */
    public static void cleanupForOwner(UUID ownerUuid) {
        OwnerState state = OWNER_STATES.remove(ownerUuid);
        if (state == null) {
            return;
        }

        MobTelekineticGrabAbility.cleanup(state);
        state.crushState = null;
        state.repulsionState = null;
        state.implosionState = null;
        state.barrageState = null;
        state.slammedTargets.clear();
    }

    public static void clearAll() {
        // Keys are copied because cleanupForOwner removes from OWNER_STATES, which would break a
        // live iteration over keySet().
        List<UUID> owners = new ArrayList<>(OWNER_STATES.keySet());
        for (UUID owner : owners) {
            cleanupForOwner(owner);
        }
    }

    /**
     * QUESTION mode counts as 100% whatever percent is stored; the unlock, cooldown and scale
     * checks in this document all go through this method.
     */
    public static int getEffectivePercent(IMobPlayerData data) {
        return data.getMode() == MobPowerMode.QUESTION ? 100 : data.getPercent();
    }

    public static double getPowerScale(IMobPlayerData data) {
        // Maps the effective percent to 0..1 and clamps it: 65% gives 0.65, 130% gives 1.0 and a
        // negative percent gives 0.0.
        return Math.max(0.0D, Math.min(1.0D, getEffectivePercent(data) / 100.0D));
    }

    /**
     * Returns the still-valid grabbed entities and prunes the grab state as a side effect. Each
     * target that no longer resolves or fails isValidGrabTarget gets its original no-gravity flag
     * back through restoreTarget and is removed. If no target survives, grabState is set to null,
     * so callers may find the grip released after this call.
     */
    static List<LivingEntity> resolveGrabbedTargets(ServerPlayer player, OwnerState state) {
        List<LivingEntity> targets = new ArrayList<>();
        if (state.grabState == null) {
            return targets;
        }

        Iterator<GrabbedTarget> iterator = state.grabState.targets.iterator();
        while (iterator.hasNext()) {
            GrabbedTarget targetState = iterator.next();
            Entity entity = resolveTrackedEntity(player, targetState);
            if (entity instanceof LivingEntity living && MobTelekineticGrabAbility.isValidGrabTarget(player, living)) {
                targets.add(living);
                continue;
            }

            MobTelekineticGrabAbility.restoreTarget(entity, targetState.originalNoGravity, Vec3.f_82478_);
            iterator.remove();
        }

        if (state.grabState.targets.isEmpty()) {
            state.grabState = null;
        }
        return targets;
    }

    /**
     * Tries the cheap lookup by numeric id through the player first, and only searches every
     * server level by UUID when that lookup finds no matching entity.
     */
    static Entity resolveTrackedEntity(ServerPlayer player, GrabbedTarget targetState) {
        Entity local = player.m_284548_().m_6815_(targetState.entityId);
        if (matchesTrackedEntity(local, targetState)) {
            return local;
        }
        return resolveTrackedEntity(targetState);
    }

    static Entity resolveTrackedEntity(GrabbedTarget targetState) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server nothing can be resolved, so callers get null.
        if (server == null) {
            return null;
        }

        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(targetState.entityUuid);
            if (matchesTrackedEntity(entity, targetState)) {
                return entity;
            }
        }
        return null;
    }

    private static boolean matchesTrackedEntity(Entity entity, GrabbedTarget targetState) {
        // The UUID comparison keeps a numeric id that now names some other entity from matching.
        // Entities for which m_213877_ is true are rejected as well.
        return entity != null && !entity.m_213877_() && targetState.entityUuid.equals(entity.m_20148_());
    }

    private static void handleRequest(ServerPlayer player, IMobPlayerData data, MobAbilityType abilityType, int chargeTicks) {
        // A player who is no longer a mob loses any held ability state before the request is
        // dropped.
        if (!PlayerCharacterState.isMob(player)) {
            cleanupForOwner(player);
            return;
        }
        if (!data.isMobActive()) {
            sendActionbar(player, "Psychic pressure is dormant. Danger, damage, and power use will raise your %.");
            return;
        }

        int effectivePercent = getEffectivePercent(data);
        if (!abilityType.isUnlockedAt(effectivePercent)) {
            sendActionbar(player, abilityType.getDisplayName() + " unlocks at " + abilityType.getRequiredPercent() + "%.");
            return;
        }

        // The entry is created before it is known whether the ability will run, so the failure
        // path below must remove it again if it stays empty.
        OwnerState state = OWNER_STATES.computeIfAbsent(player.m_20148_(), ignored -> new OwnerState());
        // Clears text left by an earlier call, so the feedback read after execute comes only from
        // this request.
        state.clearActionFeedback();
        // Checked before execute, because executing uplift may change whether mass is held. With
        // mass held, an uplift request skips the cooldown check.
        boolean hadHeldMass = abilityType == MobAbilityType.TERRAIN_UPLIFT && MobTerrainUpliftAbility.hasHeldMass(player);
        int cooldown = state.getCooldown(abilityType);
        boolean bypassCooldown = abilityType == MobAbilityType.TERRAIN_UPLIFT && hadHeldMass;
        // A request blocked here never reaches execute, so no ability state changes.
        if (!bypassCooldown && cooldown > 0) {
            sendActionbar(player, abilityType.getDisplayName() + " is recovering for " + formatCooldown(cooldown) + ".");
            return;
        }

        // The switch lists every MobAbilityType constant with no default. Adding a constant
        // therefore needs a new branch here and in the two switches below, or the code will not
        // compile.
        boolean executed = switch (abilityType) {
            case TELEKINETIC_GRAB -> MobTelekineticGrabAbility.execute(player, data, state);
            case PSYCHIC_CRUSH -> MobPsychicCrushAbility.execute(player, data, state);
            case TERRAIN_UPLIFT -> MobTerrainUpliftAbility.execute(player, data, state, chargeTicks);
            case REPULSION_WAVE -> MobRepulsionWaveAbility.execute(player, data, state);
            case PSYCHIC_IMPLOSION -> MobPsychicImplosionAbility.execute(player, data, state);
            case PSYCHIC_BARRAGE -> MobPsychicBarrageAbility.execute(player, data, state);
        };
        String actionFeedback = state.consumeActionFeedback();

        if (!executed) {
            // Text supplied by the ability wins; otherwise the generic message is chosen from the
            // state as it stands after the failed execute.
            sendActionbar(player, actionFeedback != null ? actionFeedback : getFailureMessage(abilityType, state));
            if (state.isEmpty()) {
                OWNER_STATES.remove(player.m_20148_());
            }
            return;
        }

        // Uplift computes its own cooldown and is told whether this use bypassed the cooldown;
        // every other ability uses the percent table below.
        int cooldownTicks = abilityType == MobAbilityType.TERRAIN_UPLIFT
            ? MobTerrainUpliftAbility.getCooldownTicks(data, bypassCooldown)
            : getCooldownTicks(abilityType, data);
        // A result of zero or less stores no cooldown.
        state.setCooldown(abilityType, cooldownTicks);
        MobSurvivalProgressionService.onAbilityUsed(player, data, abilityType);
        if (actionFeedback != null) {
            sendActionbar(player, actionFeedback);
        }
        Determinant.LOGGER.debug("Mob ability {} executed by {}", abilityType.name(), player.m_6302_());
    }

    private static void sendActionbar(ServerPlayer player, String text) {
        player.m_5661_(Component.m_237113_(text), true);
    }

    /**
     * Up to one second stays in ticks, and longer values show seconds with one decimal: 20 gives
     * "20 ticks", 30 gives "1.5s".
     */
    private static String formatCooldown(int ticks) {
        if (ticks <= 20) {
            return ticks + " ticks";
        }
        return String.format(Locale.ROOT, "%.1fs", ticks / 20.0D);
    }

    /**
     * Each branch tells a failure caused by an instance of the ability that is already running
     * apart from one where nothing could be targeted.
     */
    private static String getFailureMessage(MobAbilityType abilityType, OwnerState state) {
        return switch (abilityType) {
            case TELEKINETIC_GRAB -> state.grabState != null && !state.grabState.targets.isEmpty()
                    ? "Your current grip is already committed. Throw or slam what you hold first."
                    : "No valid target in front of you to seize.";
            case PSYCHIC_CRUSH -> state.crushState != null
                    ? "Psychic pressure is already folding inward."
                    : "Nothing close enough is under enough pressure to crush.";
            case TERRAIN_UPLIFT -> "No coherent terrain answered that pull.";
            case REPULSION_WAVE -> state.repulsionState != null
                    ? "Pressure is already coiling for release."
                    : "Nothing nearby is resisting you enough to repel.";
            case PSYCHIC_IMPLOSION -> state.implosionState != null
                ? "Psychic Implosion is already active."
                : "Space will not collapse there yet.";
            case PSYCHIC_BARRAGE -> state.barrageState != null
                    ? "Psychic Barrage is already underway."
                    : "No target is lined up for a barrage.";
        };
    }

    /**
     * Values are in ticks and shrink at 80% effective percent or more; Psychic Implosion, for
     * example, waits 80 ticks at 79% and 60 at 80%. The TERRAIN_UPLIFT branch keeps the switch
     * exhaustive, since handleRequest sends uplift to its own method.
     */
    private static int getCooldownTicks(MobAbilityType abilityType, IMobPlayerData data) {
        int percent = getEffectivePercent(data);
        return switch (abilityType) {
            case TELEKINETIC_GRAB -> 10;
            case PSYCHIC_CRUSH -> percent >= 80 ? 12 : 18;
            case TERRAIN_UPLIFT -> MobTerrainUpliftAbility.getCooldownTicks(data, false);
            case REPULSION_WAVE -> percent >= 80 ? 18 : 24;
            case PSYCHIC_IMPLOSION -> percent >= 80 ? 60 : 80;
            case PSYCHIC_BARRAGE -> percent >= 80 ? 28 : 38;
        };
    }

    /**
     * Per-player state shared between the router and the ability classes; each ability state field
     * is non-null while that ability is in progress.
     */
    static final class OwnerState {
        /**
         * Holds only positive remaining ticks, because setCooldown ignores values of zero or less
         * and tickCooldowns removes an entry as it reaches zero.
         */
        private final EnumMap<MobAbilityType, Integer> cooldowns = new EnumMap<>(MobAbilityType.class);
        final List<SlammedTarget> slammedTargets = new ArrayList<>();
        /**
         * Single pending message that an ability writes during execute and the router reads once.
         */
        private String actionFeedback;
        GrabState grabState;
        CrushState crushState;
        RepulsionState repulsionState;
        ImplosionState implosionState;
        BarrageState barrageState;

        private int getCooldown(MobAbilityType abilityType) {
            return cooldowns.getOrDefault(abilityType, 0);
        }

        private void setCooldown(MobAbilityType abilityType, int ticks) {
            if (ticks > 0) {
                cooldowns.put(abilityType, ticks);
            }
        }

        void setActionFeedback(String actionFeedback) {
            this.actionFeedback = actionFeedback;
        }

        private String consumeActionFeedback() {
            String message = actionFeedback;
            actionFeedback = null;
            return message;
        }

        private void clearActionFeedback() {
            actionFeedback = null;
        }

        /**
         * Decrements each cooldown by one and removes it at zero: a value of 1 becomes 0 and the
         * entry disappears, so getCooldown then reports 0.
         */
        private void tickCooldowns() {
            Iterator<Map.Entry<MobAbilityType, Integer>> iterator = cooldowns.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<MobAbilityType, Integer> entry = iterator.next();
                int next = entry.getValue() - 1;
                if (next <= 0) {
                    iterator.remove();
                } else {
                    entry.setValue(next);
                }
            }
        }

        private boolean isEmpty() {
            // A grab state with no targets counts as empty even though the field is still set.
            boolean noGrabTargets = grabState == null || grabState.targets.isEmpty();
            return cooldowns.isEmpty()
                    && noGrabTargets
                    && slammedTargets.isEmpty()
                    && crushState == null
                    && repulsionState == null
                    && implosionState == null
                    && barrageState == null;
        }
    }

    /**
     * holdDistance is fixed for the whole grab.
     */
    static final class GrabState {
        final List<GrabbedTarget> targets = new ArrayList<>();
        final double holdDistance;
        int ageTicks;

        GrabState(double holdDistance) {
            this.holdDistance = holdDistance;
        }
    }

    /**
     * Keeps the numeric id for fast lookup, the UUID to confirm identity, and the entity's
     * no-gravity flag from before the grab, so that flag can be put back on release.
     */
    static final class GrabbedTarget {
        final int entityId;
        final UUID entityUuid;
        final boolean originalNoGravity;

        GrabbedTarget(int entityId, UUID entityUuid, boolean originalNoGravity) {
            this.entityId = entityId;
            this.entityUuid = entityUuid;
            this.originalNoGravity = originalNoGravity;
        }
    }

    /**
     * expireGameTime is an absolute game time, not a duration.
     */
    static final class SlammedTarget {
        final int entityId;
        final UUID entityUuid;
        final long expireGameTime;

        SlammedTarget(int entityId, UUID entityUuid, long expireGameTime) {
            this.entityId = entityId;
            this.entityUuid = entityUuid;
            this.expireGameTime = expireGameTime;
        }
    }

    /**
     * entityIds hold numeric ids, which have to be looked up again and may no longer resolve.
     */
    static final class CrushState {
        final List<Integer> entityIds = new ArrayList<>();
        final boolean grabbedFollowUp;
        final double scale;
        final float damage;
        long releaseGameTime;

        CrushState(boolean grabbedFollowUp, double scale, float damage) {
            this.grabbedFollowUp = grabbedFollowUp;
            this.scale = scale;
            this.damage = damage;
        }
    }

    static final class RepulsionState {
        final double scale;
        long releaseGameTime;

        RepulsionState(double scale) {
            this.scale = scale;
        }
    }

    /**
     * All GameTime fields are absolute game times; nextPulseGameTime starts at 0.
     */
    static final class ImplosionState {
        final Vec3 center;
        final double radius;
        final long warmupEndGameTime;
        final long expireGameTime;
        long nextPulseGameTime;
        boolean climaxTriggered;

        ImplosionState(Vec3 center, double radius, long warmupEndGameTime, long expireGameTime) {
            this.center = center;
            this.radius = radius;
            this.warmupEndGameTime = warmupEndGameTime;
            this.expireGameTime = expireGameTime;
            this.nextPulseGameTime = 0L;
        }
    }

    /**
     * totalHits stays fixed while hitsRemaining counts down, so their difference is the index of
     * the next volley, starting at 0.
     */
    static final class BarrageState {
        final List<Integer> entityIds = new ArrayList<>();
        final int totalHits;
        int hitsRemaining;
        long nextHitGameTime;

        BarrageState(int hitsRemaining) {
            this.totalHits = hitsRemaining;
            this.hitsRemaining = hitsRemaining;
        }
    }
}
