/*
 * Implements a delayed outward push. execute arms a RepulsionState on the owner's state, set to
 * release four game ticks later. tick, called with the same OwnerState, fires the wave once that
 * time arrives and then clears the state. The wave pushes nearby living entities, projectiles and
 * item entities away from a point at 45% of the player's height, with a separate strength and cap
 * for each kind, then launches the player's owned debris. Messages, audio and cinematic or impact
 * packets go out only if something was pushed or debris existed.
 */
package com.example.examplemod.mob.server.ability;

import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.fx.MobCinematicEvent;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.debris.MobDebrisController;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MobRepulsionWaveAbility {
    /**
     * Each kind of entity stops being pushed once its count reaches its cap; the rest stay
     * untouched, in whatever order the world query returned them.
     */
    private static final int MAX_LIVING_AFFECTED = 24;
    private static final int MAX_PROJECTILES_AFFECTED = 20;
    private static final int MAX_ITEMS_AFFECTED = 24;

    private MobRepulsionWaveAbility() {
    }

    public static boolean execute(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        // Only one charge may be pending, so a second press before release only sets feedback and
        // fails.
        if (state.repulsionState != null) {
            state.setActionFeedback("Pressure is already coiling for release.");
            return false;
        }

        double power = MobAbilityRouter.getPowerScale(data);
        // This fails with no feedback when the box is empty and the player owns no debris. The
        // pre-check does not apply the spherical distance test that releaseWave uses, so an entity
        // only in a box corner still counts.
        if (!hasRepulsionTargets(player, power) && MobDebrisController.getOwnedDebrisCount(player) <= 0) {
            return false;
        }

        MobAbilityRouter.RepulsionState repulsionState = new MobAbilityRouter.RepulsionState(power);
        // The release time is an absolute game time, four ticks ahead, which tick compares
        // against. The wave may therefore find nothing if targets leave the area first.
        repulsionState.releaseGameTime = player.m_9236_().m_46467_() + 4L;
        state.repulsionState = repulsionState;
        state.setActionFeedback("Pressure coils outward around you.");
        // The charge intensity grows with power: at power 1 it is 0.68 + 0.24 = 0.92.
        ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.REPULSION_CHARGE, 0.68F + (float) (power * 0.24));
        return true;
    }

    public static void tick(ServerPlayer player, IMobPlayerData data, MobAbilityRouter.OwnerState state) {
        MobAbilityRouter.RepulsionState repulsionState = state.repulsionState;
        if (repulsionState == null) {
            return;
        }
        // tick runs every call while armed, but does nothing until the release game time is
        // reached.
        if (player.m_9236_().m_46467_() < repulsionState.releaseGameTime) {
            return;
        }

        releaseWave(player, repulsionState.scale, state);
        // Clearing the state after release lets execute arm a new charge.
        state.repulsionState = null;
    }

    private static void releaseWave(ServerPlayer player, double power, MobAbilityRouter.OwnerState state) {
        // At power 0.5 the radius is 4.5 + 2.0 = 6.5, so radiusSq is 42.25. The box reaches only
        // 2.5 vertically, so the effective area is the sphere cut by that slab.
        double radius = 4.5D + power * 4.0D;
        double radiusSq = radius * radius;
        Vec3 source = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.45D, 0.0D);
        AABB bounds = player.m_20191_().m_82377_(radius, 2.5D, radius);
        int livingAffected = 0;
        int projectilesAffected = 0;
        int itemsAffected = 0;

        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class, bounds, entity -> entity != player && entity.m_6084_())) {
            if (livingAffected >= MAX_LIVING_AFFECTED) {
                break;
            }
            Vec3 away = target.m_20182_().m_82546_(source);
            double distanceSq = away.m_82556_();
            // Entities beyond the sphere are skipped, as are entities almost exactly at the
            // source, whose away vector has no usable direction to scale.
            if (distanceSq > radiusSq || distanceSq < 0.0001D) {
                continue;
            }
            // Living targets get the away direction scaled by 0.6 + 0.55·power plus a lift of 0.20
            // + 0.18·power. At power 1 that is 1.15 outward and 0.38 up.
            Vec3 push = away.m_82541_().m_82490_(0.6D + power * 0.55D).m_82520_(0.0D, 0.20D + power * 0.18D, 0.0D);
            target.m_20256_(push);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;
            livingAffected++;
        }

        // Projectiles whose m_19749_ is the player are excluded, so the player's own shots keep
        // flying.
        for (Projectile projectile : player.m_284548_().m_6443_(Projectile.class, bounds, entity -> entity.m_6084_() && entity.m_19749_() != player)) {
            if (projectilesAffected >= MAX_PROJECTILES_AFFECTED) {
                break;
            }
            Vec3 away = projectile.m_20182_().m_82546_(source);
            double distanceSq = away.m_82556_();
            if (distanceSq > radiusSq || distanceSq < 0.0001D) {
                continue;
            }
            // Projectiles are pushed hardest (0.85 + 0.85·power) and lifted only 0.08.
            Vec3 push = away.m_82541_().m_82490_(0.85D + power * 0.85D).m_82520_(0.0D, 0.08D, 0.0D);
            projectile.m_20256_(push);
            projectile.f_19864_ = true;
            projectilesAffected++;
        }

        for (ItemEntity item : player.m_284548_().m_6443_(ItemEntity.class, bounds, ItemEntity::m_6084_)) {
            if (itemsAffected >= MAX_ITEMS_AFFECTED) {
                break;
            }
            Vec3 away = item.m_20182_().m_82546_(source);
            double distanceSq = away.m_82556_();
            if (distanceSq > radiusSq || distanceSq < 0.0001D) {
                continue;
            }
            Vec3 push = away.m_82541_().m_82490_(0.45D + power * 0.35D).m_82520_(0.0D, 0.18D, 0.0D);
            item.m_20256_(push);
            item.f_19864_ = true;
            itemsAffected++;
        }

        // The debris count is read before the launch call, and it alone is enough to count the
        // wave as executed and pick the debris message.
        int launchedDebris = MobDebrisController.getOwnedDebrisCount(player);
        MobDebrisController.launchOwnedDebris(player, player.m_20154_(), 0.70D + power * 0.45D);
        boolean executed = livingAffected > 0 || projectilesAffected > 0 || itemsAffected > 0 || launchedDebris > 0;

        if (executed) {
            player.m_5661_(Component.m_237113_(launchedDebris > 0
                ? "Repulsion detonates and hurls everything loose away from you."
                : "Repulsion detonates in a violent pressure wave."), true);
            MobAudioSyncController.playCue(player, MobAudioCue.PSYCHIC_SHOCKWAVE);
            ModNetworking.sendMobCinematicEvent(player, MobCinematicEvent.REPULSION_RELEASE, 0.82F + (float) (power * 0.22));
            ModNetworking.sendImpactFxToTracking(player.m_284548_(), source, 0.82F + (float) (power * 0.35), 6, 1);
        }
    }

    /**
     * This uses the same radius, box and entity filters as releaseWave, but only checks whether
     * any match exists.
     */
    private static boolean hasRepulsionTargets(ServerPlayer player, double power) {
        double radius = 4.5D + power * 4.0D;
        AABB bounds = player.m_20191_().m_82377_(radius, 2.5D, radius);
        return !player.m_284548_().m_6443_(LivingEntity.class, bounds, entity -> entity != player && entity.m_6084_()).isEmpty()
            || !player.m_284548_().m_6443_(Projectile.class, bounds, entity -> entity.m_6084_() && entity.m_19749_() != player).isEmpty()
            || !player.m_284548_().m_6443_(ItemEntity.class, bounds, Entity::m_6084_).isEmpty();
    }
}
