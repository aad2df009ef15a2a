/*
 * Implements a telekinetic hold on up to five living entities, chosen by percent tier. A first
 * execute picks targets along the player's view, saves each one's id, UUID and original no-gravity
 * flag, and stores them in a GrabState. tick keeps pulling them toward an anchor ahead of the
 * player's eyes. A second execute ends the hold: if m_146909_ is above 35 it slams them with
 * damage and a downward push, otherwise it throws them along the look direction. Slammed targets
 * are tracked for up to 20 ticks so that tick can spawn impact effects when they land. cleanup
 * restores every held target's flags and drops all state.
 */
package com.example.examplemod.mob.server.ability;

import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.fx.MobCinematicEvent;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.debris.MobDebrisController;
import com.example.examplemod.network.ModNetworking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MobTelekineticGrabAbility {
    private MobTelekineticGrabAbility() {
    }

    public static boolean execute(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        // A non-empty hold means this press releases rather than grabs. The feedback text ties a
        // value above 35 to looking down.
        if (state.grabState != null && !state.grabState.targets.isEmpty()) {
            int count = state.grabState.targets.size();
            if (player.m_146909_() > 35.0F) {
                slamHeldTargets(player, data, state);
                state.setActionFeedback(count == 1
                    ? "Target driven down by concentrated force."
                    : count + " targets hammered down by concentrated force.");
            } else {
                throwHeldTargets(player, data, state);
                state.setActionFeedback(count == 1
                    ? "Target hurled along your sightline."
                    : count + " targets cast outward by your grip.");
            }
            return true;
        }

        List<LivingEntity> targets = acquireTargets(player, data);
        if (targets.isEmpty()) {
            return false;
        }

        // The hold distance grows with power: at power 1 it is 3.8 + 2.2 = 6.0 blocks.
        double holdDistance = 3.8D + MobAbilityRouter.getPowerScale(data) * 2.2D;
        MobAbilityRouter.GrabState grabState = new MobAbilityRouter.GrabState(holdDistance);
        for (LivingEntity target : targets) {
            // The saved no-gravity flag is what restoreTarget puts back when the hold ends,
            // however it ends.
            grabState.targets.add(new MobAbilityRouter.GrabbedTarget(target.m_19879_(), target.m_20148_(), target.m_20068_()));
            target.m_20242_(true);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
        }
        state.grabState = grabState;
        // Running tick right away moves the targets on the same call that caught them.
        tick(player, data, state);
        state.setActionFeedback(targets.size() == 1
            ? "Target pinned in your grip. Press G again to hurl it, or look down to slam it."
            : targets.size() + " targets locked into your grip. Press G again to hurl or slam them.");
        MobAudioSyncController.playCue(player, MobAudioCue.TELEKINETIC_GRAB);
        // The cinematic intensity rises 0.1 per target: three targets give 0.8.
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.GRAB_CATCH, (float) (0.5F + targets.size() * 0.1F));
        return true;
    }

    public static void tick(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        // Slam impacts are checked before the grab check, so they keep resolving after the hold
        // has ended.
        tickSlamImpacts(player, state);
        if (state.grabState == null) {
            return;
        }

        state.grabState.ageTicks++;
        double power = MobAbilityRouter.getPowerScale(data);
        // The capture factor ramps the anchor out over the first ticks. Age 1 gives 0.70, age 2
        // gives 0.82, age 3 gives 0.94, and age 4 or more gives 1.0. The anchor is also lifted by
        // 0.12 + (1 − capture)·0.35, so targets start nearer and higher.
        float capture = state.grabState.ageTicks < 4 ? 0.58F + state.grabState.ageTicks * 0.12F : 1.0F;
        Vec3 lookDir = player.m_20154_().m_82541_();
        Vec3 anchor = player.m_146892_().m_82549_(lookDir.m_82490_(state.grabState.holdDistance * capture)).m_82520_(0.0D, 0.12D + (1.0F - capture) * 0.35F, 0.0D);
        // total is counted before invalid targets are removed, so a dropped target leaves a gap in
        // the ring spacing until the next tick.
        int total = state.grabState.targets.size();
        int slot = 0;
        java.util.Iterator<MobAbilityRouter.GrabbedTarget> iterator = state.grabState.targets.iterator();
        while (iterator.hasNext()) {
            MobAbilityRouter.GrabbedTarget grabbed = iterator.next();
            Entity resolved = MobAbilityRouter.resolveTrackedEntity(player, grabbed);
            // Targets that are gone, no longer living or no longer valid are restored with
            // Vec3.f_82478_ and removed from the hold.
            if (!(resolved instanceof LivingEntity target) || !isValidGrabTarget(player, target)) {
                restoreTarget(resolved, grabbed.originalNoGravity, Vec3.f_82478_);
                iterator.remove();
                continue;
            }

            // Multiple targets orbit the anchor in a slowly rotating, tiered ring.
            double radius = total <= 1 ? 0.0D : 0.90D + Math.max(0, total - 2) * 0.18D;
            double angle = total <= 1 ? 0.0D : (Math.PI * 2.0D * slot / total) + player.f_19797_ * 0.045D;
            double vertical = total <= 2 ? slot * 0.18D : ((slot % 2 == 0 ? 0.16D : 0.52D) + (slot / 2) * 0.10D);
            Vec3 slotOffset = new Vec3(Math.cos(angle) * radius, 0.18D + vertical, Math.sin(angle) * radius);
            Vec3 desired = anchor.m_82549_(slotOffset);
            Vec3 current = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            Vec3 delta = desired.m_82546_(current);

            Vec3 currentVelocity = target.m_20184_();
            // The new velocity keeps 22% of the old one while young (35% later) and adds the gap
            // to the slot times blend. At power 1, blend is 0.46 early and 0.32 after.
            double blend = state.grabState.ageTicks < 4 ? 0.34D + power * 0.12D : 0.22D + power * 0.10D;
            Vec3 targetVelocity = currentVelocity.m_82490_(state.grabState.ageTicks < 4 ? 0.22D : 0.35D).m_82549_(delta.m_82490_(blend));

            target.m_20242_(true);
            // At power 1 the horizontal speed is capped at 1.25 and the vertical speed at 0.85.
            target.m_20256_(clampVelocity(targetVelocity, 0.95D + power * 0.30D, 0.65D + power * 0.20D));
            target.m_146922_(player.m_146908_() + 180.0F);
            target.m_5618_(target.m_146908_());
            // The target's second angle follows the player's, scaled by −0.35 and offset by −6,
            // within −32 to 24.
            target.m_146926_(Mth.m_14036_(-player.m_146909_() * 0.35F - 6.0F, -32.0F, 24.0F));
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
            slot++;
        }

        // An emptied hold is dropped so that the next execute starts a fresh grab.
        if (state.grabState.targets.isEmpty()) {
            state.grabState = null;
        }
    }

    /**
     * Both overloads restore every stored target from a copy of the list and clear pending slam
     * impacts. This one resolves entities through the player; the other calls the resolver without
     * a player.
     */
    public static void cleanup(ServerPlayer player, MobAbilityRouter.OwnerState state) {
        if (state.grabState != null) {
            for (MobAbilityRouter.GrabbedTarget grabbed : new ArrayList<>(state.grabState.targets)) {
                restoreTarget(MobAbilityRouter.resolveTrackedEntity(player, grabbed), grabbed.originalNoGravity, Vec3.f_82478_);
            }
            state.grabState = null;
        }
        state.slammedTargets.clear();
    }

    public static void cleanup(MobAbilityRouter.OwnerState state) {
        if (state.grabState != null) {
            for (MobAbilityRouter.GrabbedTarget grabbed : new ArrayList<>(state.grabState.targets)) {
                restoreTarget(MobAbilityRouter.resolveTrackedEntity(grabbed), grabbed.originalNoGravity, Vec3.f_82478_);
            }
            state.grabState = null;
        }
        state.slammedTargets.clear();
    }

    /**
     * This rejects null, the owner, anything failing m_6084_ or passing m_213877_, and players for
     * whom m_5833_ or m_7500_ is true.
     */
    public static boolean isValidGrabTarget(ServerPlayer owner, LivingEntity target) {
        if (target == null || !target.m_6084_() || target == owner) {
            return false;
        }
        if (target instanceof Player playerTarget) {
            if (playerTarget.m_5833_() || playerTarget.m_7500_()) {
                return false;
            }
        }
        return !target.m_213877_();
    }

    private static List<LivingEntity> acquireTargets(ServerPlayer player, IMobPlayerData data) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // The search box is the player's box stretched along the look by range and padded by 2 and
        // 2.5. Candidates must also lie within range + 2 of the eyes; at power 1 that is 10.5
        // blocks.
        double range = 4.5D + MobAbilityRouter.getPowerScale(data) * 4.0D;
        AABB query = player.m_20191_().m_82369_(look.m_82490_(range)).m_82377_(2.0D, 2.5D, 2.0D);
        int maxTargets = Math.min(64, getMaxTargets(data));
        List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, query, candidate ->
            isValidGrabTarget(player, candidate)
                && eye.m_82557_(candidate.m_146892_()) <= (range + 2.0D) * (range + 2.0D));
        // Candidates whose direction from the eyes lines up best with the look come first; ties go
        // to the nearer one. The head of this order is kept.
        targets.sort(Comparator
            .comparingDouble((LivingEntity candidate) -> -look.m_82526_(candidate.m_146892_().m_82546_(eye).m_82541_()))
            .thenComparingDouble(candidate -> eye.m_82557_(candidate.m_146892_())));
        if (targets.size() > maxTargets) {
            return new ArrayList<>(targets.subList(0, maxTargets));
        }
        return targets;
    }

    /**
     * The target count follows percent tiers: 75% gives 3, and 100% or more gives 5.
     */
    private static int getMaxTargets(IMobPlayerData data) {
        int percent = MobAbilityRouter.getEffectivePercent(data);
        if (percent >= 100) {
            return 5;
        }
        if (percent >= 80) {
            return 4;
        }
        if (percent >= 60) {
            return 3;
        }
        if (percent >= 40) {
            return 2;
        }
        return 1;
    }

    private static void throwHeldTargets(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        double power = MobAbilityRouter.getPowerScale(data);
        // At power 1 every held target gets the same launch vector: the look scaled by 1.85, plus
        // 0.43 up.
        Vec3 launch = player.m_20154_().m_82541_().m_82490_(0.95D + power * 0.90D).m_82520_(0.0D, 0.25D + power * 0.18D, 0.0D);
        for (MobAbilityRouter.GrabbedTarget grabbed : new ArrayList<>(state.grabState.targets)) {
            restoreTarget(MobAbilityRouter.resolveTrackedEntity(player, grabbed), grabbed.originalNoGravity, launch);
        }
        state.grabState = null;
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.GRAB_THROW, 0.65F + (float) (power * 0.35));
    }

    private static void slamHeldTargets(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        double power = MobAbilityRouter.getPowerScale(data);
        // The slam keeps only 20% of the horizontal look and drives down at 1.05 + 0.45·power.
        // Damage is 4 + 4·power, so 8 at power 1.
        Vec3 downward = new Vec3(player.m_20154_().f_82479_ * 0.20D, -1.05D - power * 0.45D, player.m_20154_().f_82481_ * 0.20D);
        float slamDamage = 4.0F + (float) (4.0D * power);
        long expiry = player.m_9236_().m_46467_() + 20L;
        for (MobAbilityRouter.GrabbedTarget grabbed : new ArrayList<>(state.grabState.targets)) {
            Entity resolved = MobAbilityRouter.resolveTrackedEntity(player, grabbed);
            if (resolved instanceof LivingEntity living && isValidGrabTarget(player, living)) {
                // f_19802_ is zeroed just before the damage call, and only targets that pass
                // validation are hurt and tracked for impact.
                living.f_19802_ = 0;
                living.m_6469_(player.m_269291_().m_269075_(player), slamDamage);
                state.slammedTargets.add(new MobAbilityRouter.SlammedTarget(living.m_19879_(), living.m_20148_(), expiry));
            }
            // Every stored target gets its flag and the downward push back, including invalid
            // ones, which restoreTarget ignores if they are not usable living entities.
            restoreTarget(resolved, grabbed.originalNoGravity, downward);
        }
        state.grabState = null;
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.GRAB_SLAM, 0.72F + (float) (power * 0.3));
    }

    private static void tickSlamImpacts(ServerPlayer player, MobAbilityRouter.OwnerState state) {
        java.util.Iterator<MobAbilityRouter.SlammedTarget> iterator = state.slammedTargets.iterator();
        while (iterator.hasNext()) {
            MobAbilityRouter.SlammedTarget slammed = iterator.next();
            Entity entity = player.m_284548_().m_6815_(slammed.entityId);
            // The UUID check keeps a reused entity id from being mistaken for the slammed target.
            if (!(entity instanceof LivingEntity living) || !living.m_6084_() || !slammed.entityUuid.equals(living.m_20148_())) {
                iterator.remove();
                continue;
            }
            // A target still airborne 20 ticks after the slam is dropped without impact effects.
            if (player.m_9236_().m_46467_() > slammed.expireGameTime) {
                iterator.remove();
                continue;
            }
            // Each target waits until m_20096_ or f_19863_ is true; it is then removed, so each
            // slam makes at most one impact.
            if (!living.m_20096_() && !living.f_19863_) {
                continue;
            }
            Vec3 impactPos = living.m_20182_().m_82520_(0.0D, 0.10D, 0.0D);
            BlockState impactState = resolveImpactState(living);
            MobDebrisController.spawnImpactFragments(player, impactPos, new Vec3(0.0D, 1.0D, 0.0D), impactState, impactState, impactState, 2, 0.22D, 0.14D, 0.0F, 16);
            ModNetworking.sendImpactFxToTracking(player.m_284548_(), impactPos, 0.72F, 4, 1);
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.GRAB_SLAM_IMPACT, 0.72F);
            iterator.remove();
        }
    }

    /**
     * This does nothing for non-living or m_213877_ entities, so callers can pass unresolved
     * lookups directly.
     */
    static void restoreTarget(Entity resolved, boolean originalNoGravity, Vec3 velocity) {
        if (!(resolved instanceof LivingEntity living) || living.m_213877_()) {
            return;
        }
        living.m_20242_(originalNoGravity);
        living.m_20256_(velocity);
        living.f_19789_ = 0.0F;
        living.f_19864_ = true;
    }

    /**
     * The fragment block is the first non-m_60795_ state, tried below the target and then at it,
     * with the default state of Blocks.f_50069_ as fallback.
     */
    private static BlockState resolveImpactState(LivingEntity target) {
        BlockState below = target.m_9236_().m_8055_(target.m_20183_().m_7495_());
        if (!below.m_60795_()) {
            return below;
        }
        BlockState feet = target.m_9236_().m_8055_(target.m_20183_());
        if (!feet.m_60795_()) {
            return feet;
        }
        return Blocks.f_50069_.m_49966_();
    }

    /**
     * Horizontal speed is scaled as one vector so its direction holds, while y is clamped on its
     * own. For example, x 1.2 and z 0.9 give 1.5; with a 1.25 cap they scale to 1.0 and 0.75.
     */
    private static Vec3 clampVelocity(Vec3 velocity, double maxHorizontal, double maxVertical) {
        double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        double x = velocity.f_82479_;
        double z = velocity.f_82481_;
        if (horizontal > maxHorizontal && horizontal > 0.0001D) {
            double scale = maxHorizontal / horizontal;
            x *= scale;
            z *= scale;
        }
        double y = Math.max(-maxVertical, Math.min(maxVertical, velocity.f_82480_));
        return new Vec3(x, y, z);
    }
}
