/*
 * Runs a multi-hit psychic barrage. execute picks targets and stores a BarrageState on the
 * player's OwnerState, and tick, called by the router, fires one volley whenever the scheduled
 * game time is reached. Targets come from the player's current grab first and otherwise from a box
 * in front of the player; they are kept as numeric ids that are checked again before every volley.
 * Each volley damages, pushes and applies an effect to the targets, spawns debris fragments and
 * sends client effects, and the last volley hits harder and ends the state.
 */
package com.example.examplemod.mob.server.ability;

import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.fx.MobCinematicEvent;
import com.example.examplemod.mob.server.debris.MobDebrisController;
import com.example.examplemod.network.ModNetworking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MobPsychicBarrageAbility {
    private MobPsychicBarrageAbility() {
    }

    /**
     * Fails with no feedback when no target is found, leaving the router to pick its generic
     * message; a barrage that is already running fails with its own text.
     */
    public static boolean execute(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        if (state.barrageState != null) {
            state.setActionFeedback("Psychic Barrage is already underway.");
            return false;
        }

        // Grabbed entities take priority, and this call also prunes invalid grab targets and may
        // clear grabState.
        List<LivingEntity> targets = MobAbilityRouter.resolveGrabbedTargets(player, state);
        if (targets.isEmpty()) {
            targets = acquireTargets(player, data);
        }
        if (targets.isEmpty()) {
            return false;
        }

        // Hit count and target cap are fixed from the percent at cast time. Targets beyond the cap
        // are dropped in list order, so with acquired targets the best-sorted ones are kept.
        MobAbilityRouter.BarrageState barrageState = new MobAbilityRouter.BarrageState(getHitCount(data));
        int maxTargets = Math.min(getMaxTargets(data), targets.size());
        for (int i = 0; i < maxTargets; i++) {
            barrageState.entityIds.add(targets.get(i).m_19879_());
        }
        // Due at once, so the first volley fires on the first tick call at or after this game
        // time.
        barrageState.nextHitGameTime = player.m_9236_().m_46467_();
        state.barrageState = barrageState;
        state.setActionFeedback(maxTargets == 1
            ? "Unseen force begins hammering the target from every angle."
            : "Unseen force begins hammering " + maxTargets + " targets from every angle.");
        return true;
    }

    public static void tick(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        MobAbilityRouter.BarrageState barrageState = state.barrageState;
        if (barrageState == null) {
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        if (gameTime < barrageState.nextHitGameTime) {
            return;
        }

        // With 6 total hits, the first volley has index 0 and hitsRemaining 6; the sixth has index
        // 5 and hitsRemaining 1, which marks it as the finishing volley.
        int volleyIndex = barrageState.totalHits - barrageState.hitsRemaining;
        boolean finishingVolley = barrageState.hitsRemaining <= 1;
        // The next volley is scheduled before any target is processed, so the cadence holds even
        // if every target is dropped.
        barrageState.nextHitGameTime = gameTime + getCadenceDelay(volleyIndex, finishingVolley);
        double scale = MobAbilityRouter.getPowerScale(data);
        // Damage grows linearly with scale, from 1.5 at 0 to 3.5 at full power; the finishing
        // volley adds 0.8, giving 4.3 at full power.
        float damage = 1.5F + (float) (2.0D * scale);

        List<Integer> validIds = new ArrayList<>();
        for (Integer entityId : barrageState.entityIds) {
            Entity entity = player.m_284548_().m_6815_(entityId);
            // Entities that no longer resolve or that fail isValidGrabTarget are skipped, and
            // since only hit ids go into validIds they leave the barrage for good.
            if (!(entity instanceof LivingEntity target) || !MobTelekineticGrabAbility.isValidGrabTarget(player, target)) {
                continue;
            }

            Vec3 hitMotion = getVolleyImpulse(player, target, scale, volleyIndex, finishingVolley);
            target.f_19802_ = 0;
            target.m_6469_(player.m_269291_().m_269075_(player), finishingVolley ? damage + 0.8F : damage);
            target.m_20256_(hitMotion);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, finishingVolley ? 14 : 10,
                finishingVolley ? 1 : 0, false, false, true));
            spawnBarrageFragments(player, target, hitMotion, scale, finishingVolley);
            validIds.add(entityId);
        }

        // The id list is rebuilt with only the entities hit in this volley.
        barrageState.entityIds.clear();
        barrageState.entityIds.addAll(validIds);
        // Counted down even when no target was hit; with no ids left the state ends below in any
        // case.
        barrageState.hitsRemaining--;

        // Client effects and the closing message go out only when at least one target was hit.
        if (!validIds.isEmpty()) {
            if (finishingVolley) {
                ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.BARRAGE_FINISH, 0.80F + (float) (scale * 0.16D));
                ModNetworking.sendImpactFxToTracking(
                    player.m_284548_(),
                    player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.45D, 0.0D),
                    0.42F,
                    3,
                    1
                );
                player.m_5661_(Component.m_237113_(validIds.size() == 1
                    ? "The barrage lands with a final authored snap."
                    : "The barrage ends in a synchronized finishing snap."), true);
            } else {
                ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.BARRAGE_HIT, 0.34F + (float) (scale * 0.10D));
            }
        }

        // Ends the barrage after its last volley or as soon as no target is left.
        if (barrageState.hitsRemaining <= 0 || barrageState.entityIds.isEmpty()) {
            state.barrageState = null;
        }
    }

    /**
     * Builds a push from three parts: a forward part along the player-to-target direction, a
     * sideways swing and a small lift. The swing repeats every four volleys, so indexes 0, 1, 2
     * and 3 give 0.36, -0.12, -0.12 and 0.36 along lateral. The forward part is 0.10 + 0.08*scale
     * (0.18 at full power), and the lift is 0.16 on the finishing volley and 0.08 otherwise.
     */
    private static Vec3 getVolleyImpulse(ServerPlayer player, LivingEntity target, double scale, int volleyIndex, boolean finishingVolley) {
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D);
        Vec3 fromPlayer = center.m_82546_(player.m_20182_());
        // Falls back to the player's look vector when the target's center lies almost at the
        // player's position, where the direction would be undefined.
        Vec3 forward = fromPlayer.m_82556_() > 1.0E-4D ? fromPlayer.m_82541_() : player.m_20154_().m_82541_();
        Vec3 lateral = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // If the sideways axis derived from forward and the up vector comes out near zero length,
        // a fixed axis is used instead.
        if (lateral.m_82556_() < 1.0E-4D) {
            lateral = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            lateral = lateral.m_82541_();
        }

        double swing = ((volleyIndex % 4) - 1.5D) * 0.24D;
        if ((volleyIndex % 2) == 0) {
            swing = -swing;
        }

        return lateral.m_82490_(swing)
            .m_82549_(forward.m_82490_(0.10D + 0.08D * scale))
            .m_82520_(0.0D, finishingVolley ? 0.16D : 0.08D, 0.0D);
    }

    /**
     * One block state fills all three fragment slots, and the finishing volley passes 3 instead of
     * 2.
     */
    private static void spawnBarrageFragments(ServerPlayer player, LivingEntity target, Vec3 direction, double scale, boolean finishingVolley) {
        BlockState fragmentState = resolveFragmentState(target);
        MobDebrisController.spawnImpactFragments(
            player,
            target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D),
            direction,
            fragmentState,
            fragmentState,
            fragmentState,
            finishingVolley ? 3 : 2,
            0.28D,
            0.16D + 0.05D * scale,
            0.0F,
            12
        );
    }

    /**
     * Checks the block under the target, then the block at its position, and returns the first for
     * which m_60795_ is false; if neither qualifies it falls back to a fixed default state.
     */
    private static BlockState resolveFragmentState(LivingEntity target) {
        net.minecraft.core.BlockPos below = target.m_20183_().m_7495_();
        BlockState belowState = target.m_9236_().m_8055_(below);
        if (!belowState.m_60795_()) {
            return belowState;
        }

        BlockState blockState = target.m_9236_().m_8055_(target.m_20183_());
        if (!blockState.m_60795_()) {
            return blockState;
        }
        return Blocks.f_50069_.m_49966_();
    }

    /**
     * Reach is 6.0 plus up to 4.0 with power, so 10.0 at full power. Candidates are filtered with
     * isValidGrabTarget and ordered by the negated m_82526_ of the look vector with the unit
     * direction to each target's eye, so larger values come first; ties are broken by eye.m_82557_
     * to that eye.
     */
    private static List<LivingEntity> acquireTargets(ServerPlayer player, IMobPlayerData data) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        double range = 6.0D + MobAbilityRouter.getPowerScale(data) * 4.0D;
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82377_(2.5D, 2.0D, 2.5D);
        List<LivingEntity> targets = player.m_284548_().m_6443_(
            LivingEntity.class,
            box,
            target -> MobTelekineticGrabAbility.isValidGrabTarget(player, target)
        );
        targets.sort(Comparator
            .comparingDouble((LivingEntity target) -> -look.m_82526_(target.m_146892_().m_82546_(eye).m_82541_()))
            .thenComparingDouble(target -> eye.m_82557_(target.m_146892_())));
        return targets;
    }

    /**
     * Non-final volleys alternate between 2 and 3 ticks, starting with 2 at index 0. The finishing
     * volley's delay is never waited on, because tick ends the state right after that volley.
     */
    private static long getCadenceDelay(int volleyIndex, boolean finishingVolley) {
        if (finishingVolley) {
            return 2L;
        }
        return (volleyIndex % 2) == 0 ? 2L : 3L;
    }

    /**
     * 5 hits below 80%, 6 from 80% and 7 at 100% or more.
     */
    private static int getHitCount(IMobPlayerData data) {
        int percent = MobAbilityRouter.getEffectivePercent(data);
        if (percent >= 100) {
            return 7;
        }
        if (percent >= 80) {
            return 6;
        }
        return 5;
    }

    /**
     * 1 target below 60%, 2 from 60% and 3 at 100% or more.
     */
    private static int getMaxTargets(IMobPlayerData data) {
        int percent = MobAbilityRouter.getEffectivePercent(data);
        if (percent >= 100) {
            return 3;
        }
        if (percent >= 60) {
            return 2;
        }
        return 1;
    }
}
