/*
 * Runs a two-stage psychic crush. execute picks the targets and stores a CrushState on the owner's
 * state. tick, called repeatedly, drags those targets inward until the stored release game time,
 * then strikes them and clears the state. Targets come from the router's grabbed list when it is
 * non-empty, otherwise from a box search around the player. Each of the two paths has its own
 * damage formula, target cap, release delay and effect strength. An OwnerState can hold only one
 * pending crush, because execute refuses while crushState is set and tick nulls it when it
 * finishes or when no target stays valid.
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

public final class MobPsychicCrushAbility {
    private MobPsychicCrushAbility() {
    }

    /**
     * Returns false when a crush is already pending (with feedback) or when no target is found;
     * otherwise it fills crushState and returns true.
     */
    public static boolean execute(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        if (state.crushState != null) {
            state.setActionFeedback("Psychic pressure is already folding inward.");
            return false;
        }

        List<LivingEntity> targets = MobAbilityRouter.resolveGrabbedTargets(player, state);
        // grabbedFollowUp is fixed before the fallback search, so it is true only when the router
        // returned seized targets.
        boolean grabbedFollowUp = !targets.isEmpty();
        if (targets.isEmpty()) {
            targets = acquireCloseTargets(player, data);
        }
        if (targets.isEmpty()) {
            return false;
        }

        double scale = MobAbilityRouter.getPowerScale(data);
        // At scale 1.0 a grabbed follow-up deals 5 + 5 = 10 and a direct crush deals 3 + 4 = 7; at
        // scale 0 they deal 5 and 3.
        float damage = grabbedFollowUp
                ? 5.0F + (float) (5.0 * scale)
                : 3.0F + (float) (4.0 * scale);
        // Taking the min with the list size keeps targets.get(i) in bounds below, and the first
        // maxTargets in list order are the ones kept.
        int maxTargets = Math.min(
                targets.size(),
                grabbedFollowUp ? getGrabbedTargetLimit(data) : getDirectTargetLimit(data)
        );

        MobAbilityRouter.CrushState crushState = new MobAbilityRouter.CrushState(grabbedFollowUp, scale, damage);
        for (int i = 0; i < maxTargets; i++) {
            crushState.entityIds.add(targets.get(i).m_19879_());
        }
        // The strike fires 4 ticks later for a seized target and 5 ticks later otherwise; tick
        // compares the world game time against this stored value.
        crushState.releaseGameTime = player.m_9236_().m_46467_() + (grabbedFollowUp ? 4L : 5L);
        state.crushState = crushState;

        state.setActionFeedback(grabbedFollowUp
                ? "Psychic pressure cinches around the seized target."
                : "Pressure knots inward around the target.");
        ModNetworking.sendMobCinematicEvent(
                player,
                MobCinematicEvent.CRUSH_WINDUP,
                grabbedFollowUp ? 0.78F : 0.62F
        );
        return true;
    }

    /**
     * Each call first re-validates every stored id and pulls the survivors, pruning the rest; only
     * once releaseGameTime is reached does it strike them and drop the state.
     */
    public static void tick(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        MobAbilityRouter.CrushState crushState = state.crushState;
        if (crushState == null) {
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        List<Integer> validIds = new ArrayList<>();
        for (Integer entityId : crushState.entityIds) {
            Entity entity = player.m_284548_().m_6815_(entityId);
            // An id whose entity is gone, not living, or no longer a valid grab target is dropped
            // rather than ending the whole crush.
            if (!(entity instanceof LivingEntity target) || !MobTelekineticGrabAbility.isValidGrabTarget(player, target)) {
                continue;
            }

            Vec3 inward = player.m_20182_().m_82546_(target.m_20182_());
            // The squared-length guard keeps normalize off a near-zero vector when the target
            // stands on the player; in that case the pull is zero.
            Vec3 pull = inward.m_82556_() > 0.0001
                    ? inward.m_82541_().m_82490_(crushState.grabbedFollowUp ? 0.12 : 0.08)
                    : Vec3.f_82478_;
            // Old velocity is damped to 20% before the pull and a small downward bias are added;
            // for example old (0.5, 0, 0) with a 0.08 pull along -x gives (0.02, -0.02, 0).
            Vec3 next = target.m_20184_()
                    .m_82490_(0.2)
                    .m_82549_(pull)
                    .m_82520_(0.0, -0.02, 0.0);
            target.m_20256_(next);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
            validIds.add(entityId);
        }

        // Replacing the id list with the survivors means the strike loop sees only targets that
        // passed the check on this tick.
        crushState.entityIds.clear();
        crushState.entityIds.addAll(validIds);
        // If every target dropped out, the crush ends with no damage and no feedback.
        if (crushState.entityIds.isEmpty()) {
            state.crushState = null;
            return;
        }

        if (gameTime < crushState.releaseGameTime) {
            return;
        }

        // crushed counts only the targets actually struck, and it gates the effects and the
        // message below.
        int crushed = 0;
        for (Integer entityId : crushState.entityIds) {
            Entity entity = player.m_284548_().m_6815_(entityId);
            if (!(entity instanceof LivingEntity target) || !MobTelekineticGrabAbility.isValidGrabTarget(player, target)) {
                continue;
            }

            Vec3 towardPlayer = player.m_20182_().m_82546_(target.m_20182_());
            Vec3 compression = towardPlayer.m_82556_() > 0.0001
                    ? towardPlayer.m_82541_().m_82490_(0.1 + 0.08 * crushState.scale)
                    : Vec3.f_82478_;
            // The horizontal motion is the compression toward the player, while y is replaced by a
            // downward push; at scale 1.0 the compression length is 0.18 and y is -0.14.
            Vec3 nextVelocity = new Vec3(
                    compression.f_82479_,
                    -0.06 - 0.08 * crushState.scale,
                    compression.f_82481_
            );
            // f_19802_ is set to 0 right before the m_6469_ call, so that call always sees it at
            // 0.
            target.f_19802_ = 0;
            target.m_6469_(player.m_269291_().m_269075_(player), crushState.damage);
            target.m_20256_(nextVelocity);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
            // Both effects are stronger for a seized crush: amplifier 2 instead of 1 for 28 ticks,
            // and 1 instead of 0 for 24 ticks.
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    28,
                    crushState.grabbedFollowUp ? 2 : 1,
                    false,
                    false,
                    true
            ));
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19613_,
                    24,
                    crushState.grabbedFollowUp ? 1 : 0,
                    false,
                    false,
                    true
            ));
            spawnCrushFragments(player, target, crushState.scale, crushState.grabbedFollowUp);
            crushed++;
        }

        // The cinematic, impact effects and action-bar message go out once per strike, not once
        // per target, and only if something was crushed.
        if (crushed > 0) {
            ModNetworking.sendMobCinematicEvent(
                    player,
                    MobCinematicEvent.CRUSH_SNAP,
                    crushState.grabbedFollowUp ? 0.88F : 0.7F
            );
            ModNetworking.sendImpactFxToTracking(
                    player.m_284548_(),
                    player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5, 0.0),
                    crushState.grabbedFollowUp ? 0.52F : 0.36F,
                    3,
                    1
            );
            // The message is chosen by mode and then by count; only the seized plural message
            // includes the number.
            String feedback = crushState.grabbedFollowUp
                    ? crushed == 1
                    ? "A seized target folds under concentrated psychic pressure."
                    : crushed + " seized targets crumple under concentrated psychic pressure."
                    : crushed == 1
                    ? "Psychic pressure compresses the target in place."
                    : "Psychic pressure compresses nearby bodies.";
            player.m_5661_(Component.m_237113_(feedback), true);
        }

        // The state is cleared after the strike whether or not anything was crushed, so each
        // execute produces at most one strike.
        state.crushState = null;
    }

    /**
     * Fragments burst from just below the target's mid-height, aimed toward the player; if the two
     * positions coincide, the direction falls back to straight down so normalize gets a nonzero
     * vector.
     */
    private static void spawnCrushFragments(ServerPlayer player, LivingEntity target, double scale, boolean seized) {
        BlockState fragment = resolveFragmentState(target);
        Vec3 direction = player.m_20182_().m_82546_(target.m_20182_());
        if (direction.m_82556_() < 0.0001) {
            direction = new Vec3(0.0, -1.0, 0.0);
        }
        MobDebrisController.spawnImpactFragments(
                player,
                target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.45, 0.0),
                direction.m_82541_(),
                fragment,
                fragment,
                fragment,
                seized ? 3 : 2,
                0.2,
                0.12 + 0.04 * scale,
                0.0F,
                14
        );
    }

    /**
     * Tries the block under the target's position first, then the block at it, and uses a fixed
     * default state when m_60795_ is true for both.
     */
    private static BlockState resolveFragmentState(LivingEntity target) {
        BlockState below = target.m_9236_().m_8055_(target.m_20183_().m_7495_());
        if (!below.m_60795_()) {
            return below;
        }
        BlockState at = target.m_9236_().m_8055_(target.m_20183_());
        if (!at.m_60795_()) {
            return at;
        }
        return Blocks.f_50069_.m_49966_();
    }

    /**
     * The horizontal radius grows with power (5.5 at scale 1.0) while the vertical reach stays
     * 2.5. Results are sorted ascending by the player's m_20280_ to each target, and execute keeps
     * the first entries of that order.
     */
    private static List<LivingEntity> acquireCloseTargets(ServerPlayer player, IMobPlayerData data) {
        double scale = MobAbilityRouter.getPowerScale(data);
        double radius = 3.5 + scale * 2.0;
        AABB box = player.m_20191_().m_82377_(radius, 2.5, radius);
        List<LivingEntity> targets = player.m_284548_().m_6443_(
                LivingEntity.class,
                box,
                target -> MobTelekineticGrabAbility.isValidGrabTarget(player, target)
        );
        targets.sort(Comparator.comparingDouble(player::m_20280_));
        return new ArrayList<>(targets);
    }

    /**
     * A percent of 100 or more gives 3, 60 to 99 gives 2, and anything lower gives 1.
     */
    private static int getGrabbedTargetLimit(IMobPlayerData data) {
        int percent = MobAbilityRouter.getEffectivePercent(data);
        if (percent >= 100) {
            return 3;
        }
        if (percent >= 60) {
            return 2;
        }
        return 1;
    }

    /**
     * A percent of 80 or more allows two direct targets; anything lower allows one.
     */
    private static int getDirectTargetLimit(IMobPlayerData data) {
        int percent = MobAbilityRouter.getEffectivePercent(data);
        return percent >= 80 ? 2 : 1;
    }
}
