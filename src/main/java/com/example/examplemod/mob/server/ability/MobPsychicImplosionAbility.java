/*
 * Runs a timed implosion around a point. execute picks a center from a ray cast whose range scales
 * with power, then stores an ImplosionState. tick, called repeatedly, moves it through warmup,
 * pulses and a one-time climax until expiry. During warmup only living entities inside a shrunken
 * radius are drawn in gently. After warmup, pulses pull living entities, projectiles, the player's
 * own debris and dropped items toward the center, each kind with its own cap. Damage lands only on
 * some pulses and only near the center, and the climax shortens the damage interval and
 * strengthens the living pull.
 */
package com.example.examplemod.mob.server.ability;

import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.entity.MobDebrisEntity;
import com.example.examplemod.mob.fx.MobCinematicEvent;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.debris.MobDebrisController;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MobPsychicImplosionAbility {
    /**
     * Per-pulse caps on how many entities of each kind are moved; further matches in the box are
     * left alone for that pulse.
     */
    private static final int MAX_LIVING_AFFECTED = 20;
    private static final int MAX_PROJECTILES_AFFECTED = 20;
    private static final int MAX_DEBRIS_AFFECTED = 24;
    private static final int MAX_ITEMS_AFFECTED = 20;

    private MobPsychicImplosionAbility() {
    }

    /**
     * Example timeline at scale 1.0: range 9, radius 6, warmup ends 6 ticks from now, and expiry
     * is 6 + 26 + 20 = 52 ticks from now.
     */
    public static boolean execute(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        if (state.implosionState != null) {
            state.setActionFeedback("A pressure knot is already active.");
            return false;
        }

        double scale = MobAbilityRouter.getPowerScale(data);
        double range = 5.0 + scale * 4.0;
        double radius = 3.5 + scale * 2.5;
        HitResult hitResult = player.m_19907_(range, 0.0F, false);
        Vec3 center = hitResult.m_82450_();
        long warmupEnd = player.m_9236_().m_46467_() + 6L;
        long expireTime = warmupEnd + 26L + Math.round(20.0 * scale);
        state.implosionState = new MobAbilityRouter.ImplosionState(center, radius, warmupEnd, expireTime);
        // The first pulse is due on the same tick that warmup ends.
        state.implosionState.nextPulseGameTime = warmupEnd;

        state.setActionFeedback("Space buckles into a dense pressure knot.");
        MobAudioSyncController.playCue(player, MobAudioCue.PSYCHIC_IMPLOSION);
        ModNetworking.sendMobCinematicEvent(
                player,
                MobCinematicEvent.IMPLOSION_START,
                0.78F + (float) (scale * 0.18)
        );

        return true;
    }

    /**
     * The checks run in a fixed order: expiry first, then warmup, then the one-time climax, then
     * the pulse gate. scale is re-read from data on every call, so a power change alters pull
     * strength but not the stored radius.
     */
    public static void tick(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        MobAbilityRouter.ImplosionState implosionState = state.implosionState;
        if (implosionState == null) {
            return;
        }

        long gameTime = player.m_9236_().m_46467_();
        if (gameTime >= implosionState.expireGameTime) {
            state.implosionState = null;
            return;
        }

        double scale = MobAbilityRouter.getPowerScale(data);
        if (gameTime < implosionState.warmupEndGameTime) {
            tickWarmup(player, implosionState, scale);
            return;
        }

        long remaining = implosionState.expireGameTime - gameTime;
        // climaxTriggered makes this fire once, on the first tick at or after warmup with 5 or
        // fewer ticks left.
        if (!implosionState.climaxTriggered && remaining <= 5L) {
            implosionState.climaxTriggered = true;
            triggerClimax(player, implosionState, scale);
        }

        if (gameTime < implosionState.nextPulseGameTime) {
            return;
        }
        // Pulses are 2 ticks apart, counted from the current gameTime, so a late tick shifts the
        // schedule instead of catching up.
        implosionState.nextPulseGameTime = gameTime + 2L;

        double radius = implosionState.radius;
        double radiusSq = radius * radius;
        // The box is a cube, so each loop below also compares the squared distance to keep only
        // entities inside the sphere.
        AABB box = new AABB(implosionState.center, implosionState.center).m_82377_(radius, radius, radius);

        // Damage lands only on pulses a multiple of 6 ticks after warmup, or of 4 after the climax.
        boolean damagePulse = Math.floorMod(gameTime - implosionState.warmupEndGameTime, implosionState.climaxTriggered ? 4L : 6L) == 0L;
        // While pulses stay on even offsets from warmup end, damage comes every third pulse before
        // the climax and every second pulse after it.
        int livingAffected = 0;
        for (LivingEntity target : player.m_284548_().m_6443_(
                LivingEntity.class,
                box,
                candidate -> candidate != player && candidate.m_6084_()
        )) {
            // Only entities that pass the sphere check count toward the cap, because skipped ones
            // never reach the increment.
            if (livingAffected >= MAX_LIVING_AFFECTED) {
                break;
            }
            Vec3 pull = implosionState.center.m_82546_(target.m_20182_());
            double distanceSq = pull.m_82556_();
            // Entities at the exact center are skipped, which keeps normalize off a near-zero
            // vector.
            if (distanceSq > radiusSq || distanceSq < 0.0001) {
                continue;
            }

            double phaseScale = implosionState.climaxTriggered ? 1.3 : 1.0;
            // At scale 1.0 before the climax, the pull is 0.28 toward the center plus 0.08 up,
            // clamped to 0.55 horizontal and 0.42 vertical; after the climax the pull becomes
            // 0.364 with 0.104 lift, and the limits become 0.595 and 0.45.
            Vec3 velocity = pull.m_82541_().m_82490_((0.16 + 0.12 * scale) * phaseScale)
                    .m_82520_(0.0, (0.04 + 0.04 * scale) * phaseScale, 0.0);
            target.m_20256_(clampVelocity(velocity, 0.4 + 0.15 * scale * phaseScale, 0.32 + 0.1 * scale * phaseScale));
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;

            // Damage needs a squared distance of at most 3.0 (about 1.73 blocks) before the
            // climax, or 4.0 (2 blocks) after it; at scale 1.0 the damage is 3.5 or 4.4.
            if (damagePulse && distanceSq <= (implosionState.climaxTriggered ? 4.0 : 3.0)) {
                target.f_19802_ = 0;
                target.m_6469_(
                        player.m_269291_().m_269075_(player),
                        implosionState.climaxTriggered ? 2.2F + (float) (2.2 * scale) : 1.5F + (float) (2.0 * scale)
                );
            }
            livingAffected++;
        }

        int projectileAffected = 0;
        // Projectiles whose m_19749_ is the player are excluded. The rest have their velocity
        // replaced outright with no lift and no clamp, 0.5 at scale 1.0 or 0.59 during the climax.
        for (Projectile projectile : player.m_284548_().m_6443_(
                Projectile.class,
                box,
                candidate -> candidate.m_6084_() && candidate.m_19749_() != player
        )) {
            if (projectileAffected >= MAX_PROJECTILES_AFFECTED) {
                break;
            }
            Vec3 pull = implosionState.center.m_82546_(projectile.m_20182_());
            if (pull.m_82556_() > radiusSq || pull.m_82556_() < 0.0001) {
                continue;
            }
            projectile.m_20256_(pull.m_82541_().m_82490_((0.3 + 0.2 * scale) * (implosionState.climaxTriggered ? 1.18 : 1.0)));
            projectile.f_19864_ = true;
            projectileAffected++;
        }

        int debrisAffected = 0;
        // Only debris whose owner UUID equals the player's is gathered; a null owner is rejected
        // before equals is called.
        for (MobDebrisEntity debris : player.m_284548_().m_6443_(
                MobDebrisEntity.class,
                box,
                candidate -> candidate.m_6084_()
                        && candidate.getOwnerUuid() != null
                        && candidate.getOwnerUuid().equals(player.m_20148_())
        )) {
            if (debrisAffected >= MAX_DEBRIS_AFFECTED) {
                break;
            }
            Vec3 pull = implosionState.center.m_82546_(debris.m_20182_());
            if (pull.m_82556_() > radiusSq || pull.m_82556_() < 0.0001) {
                continue;
            }
            // Debris is moved through its own launch method with a fixed 0.02 lift, and the climax
            // multiplier does not apply to it.
            debris.launch(pull.m_82541_().m_82490_(0.18 + 0.12 * scale).m_82520_(0.0, 0.02, 0.0));
            debrisAffected++;
        }

        int itemsAffected = 0;
        for (ItemEntity item : player.m_284548_().m_6443_(
                ItemEntity.class,
                box,
                candidate -> candidate.m_6084_()
        )) {
            if (itemsAffected >= MAX_ITEMS_AFFECTED) {
                break;
            }
            Vec3 pull = implosionState.center.m_82546_(item.m_20182_());
            if (pull.m_82556_() > radiusSq || pull.m_82556_() < 0.0001) {
                continue;
            }
            // Items get a clamped pull with no lift: at scale 1.0 the pull is 0.32, with limits of
            // 0.47 horizontal and 0.32 vertical.
            item.m_20256_(clampVelocity(
                    pull.m_82541_().m_82490_(0.2 + 0.12 * scale),
                    0.35 + 0.12 * scale,
                    0.24 + 0.08 * scale
            ));
            item.f_19864_ = true;
            itemsAffected++;
        }
    }

    /**
     * Warmup uses 82% of the radius and affects only living entities. It keeps 25% of their
     * current velocity and adds a small inward pull (0.08 at scale 1.0), with no cap and no
     * damage.
     */
    private static void tickWarmup(ServerPlayer player, MobAbilityRouter.ImplosionState implosionState, double scale) {
        double radius = implosionState.radius * 0.82;
        double radiusSq = radius * radius;
        AABB box = new AABB(implosionState.center, implosionState.center).m_82377_(radius, radius, radius);

        for (LivingEntity target : player.m_284548_().m_6443_(
                LivingEntity.class,
                box,
                candidate -> candidate != player && candidate.m_6084_()
        )) {
            Vec3 pull = implosionState.center.m_82546_(target.m_20182_());
            if (pull.m_82556_() > radiusSq || pull.m_82556_() < 0.0001) {
                continue;
            }
            Vec3 damped = target.m_20184_().m_82490_(0.25)
                    .m_82549_(pull.m_82541_().m_82490_(0.05 + 0.03 * scale));
            target.m_20256_(damped);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
        }
    }

    /**
     * Spawns a downward burst of fragments at the center using the block found there, then sends
     * the climax cinematic and impact effects, both strengthened by power.
     */
    private static void triggerClimax(ServerPlayer player, MobAbilityRouter.ImplosionState implosionState, double scale) {
        Vec3 center = implosionState.center;
        BlockState fragment = resolveFragmentState(player, center);
        MobDebrisController.spawnImpactFragments(
                player,
                center,
                new Vec3(0.0, -1.0, 0.0),
                fragment,
                fragment,
                fragment,
                3,
                0.35,
                0.16 + 0.04 * scale,
                0.0F,
                16
        );
        ModNetworking.sendMobCinematicEvent(
                player,
                MobCinematicEvent.IMPLOSION_CLIMAX,
                0.92F + (float) (scale * 0.18)
        );
        ModNetworking.sendImpactFxToTracking(
                player.m_284548_(),
                center,
                0.72F + (float) (scale * 0.24),
                6,
                1
        );
    }

    /**
     * Checks the block at the center before the one below it, the reverse of the crush ability's
     * order, and uses a fixed default when m_60795_ holds for both.
     */
    private static BlockState resolveFragmentState(ServerPlayer player, Vec3 center) {
        BlockPos pos = BlockPos.m_274446_(center);
        BlockState at = player.m_9236_().m_8055_(pos);
        if (!at.m_60795_()) {
            return at;
        }
        BlockState below = player.m_9236_().m_8055_(pos.m_7495_());
        if (!below.m_60795_()) {
            return below;
        }
        return Blocks.f_50069_.m_49966_();
    }

    /**
     * Scales x and z together so horizontal speed is at most maxHorizontal with direction kept,
     * and clamps y on its own into [-maxVertical, maxVertical]. For example, (0.6, 0.5, 0.8) with
     * limits 0.5 and 0.3 has horizontal speed 1.0, so x and z become 0.3 and 0.4, and y becomes
     * 0.3.
     */
    private static Vec3 clampVelocity(Vec3 velocity, double maxHorizontal, double maxVertical) {
        double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        double x = velocity.f_82479_;
        double z = velocity.f_82481_;
        if (horizontal > maxHorizontal && horizontal > 0.0001) {
            double scale = maxHorizontal / horizontal;
            x *= scale;
            z *= scale;
        }
        return new Vec3(x, Math.max(-maxVertical, Math.min(maxVertical, velocity.f_82480_)), z);
    }
}
