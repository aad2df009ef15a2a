/*
 * Keeps a local truce around a chara player whose LV is at least 16. On each scan interval, nearby
 * coalition mobs are made to target and be angry at that player. A hit between two coalition
 * members near such a player is cancelled, and the attacker is turned on the player. Radius and
 * interval come from WorldResponseProfile.
 */
package com.example.examplemod.common.worldresponse;

import com.example.examplemod.common.combat.PlayerLVHandler;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class WorldTruceHandler {
    /**
     * At most 48 mobs are retargeted per scan, and the level query's order decides which ones.
     */
    private static final int TARGET_CAP = 48;

    private WorldTruceHandler() {}

    public static void tick(ServerPlayer player, int love, WorldResponseProfile profile) {
        if (love < 16) {
            return;
        }
        // Scans only on ticks where the player's tick count is a multiple of the interval; an
        // interval of 20 means one scan every 20 ticks.
        if (player.f_19797_ % profile.scanIntervalTicks != 0) {
            return;
        }
        ServerLevel level = player.m_284548_();
        double radius = profile.truceRadius;
        // The query box is a cube, so its corners reach farther than truceRadius, unlike the
        // spherical test in findActiveHighLoveChara.
        AABB area = player.m_20191_().m_82400_(radius);
        List<Mob> mobs = level.m_6443_(
                Mob.class,
                area,
                WorldResponseUtil::isCoalitionMember
        );
        int affected = 0;
        double softLosRadiusSqr = 24.0D * 24.0D;
        for (Mob mob : mobs) {
            if (affected >= TARGET_CAP) {
                break;
            }
            if (WorldResponseUtil.isOwnedByPlayer(mob, player)) {
                continue;
            }
            // Mobs within 24 blocks are taken regardless of sight; farther ones need a line of
            // sight to the player.
            if (mob.m_20280_(player) > softLosRadiusSqr && !mob.m_142582_(player)) {
                continue;
            }
            WorldResponseUtil.forceTarget(mob, player);
            // Counts every mob handed to forceTarget, even one that forceTarget then skips.
            affected++;
        }
    }

    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        LivingEntity attacker = WorldResponseUtil.getLivingAttacker(event.getSource());
        if (attacker == null || attacker == victim) {
            return;
        }
        if (!WorldResponseUtil.isCoalitionMember(attacker) || !WorldResponseUtil.isCoalitionMember(victim)) {
            return;
        }
        ServerPlayer chara = findActiveHighLoveChara(attacker, victim);
        if (chara == null) {
            return;
        }
        // Cancelling drops the whole hit. Only a Mob attacker can be given a new target.
        event.setCanceled(true);
        if (attacker instanceof Mob mob) {
            WorldResponseUtil.forceTarget(mob, chara);
        }
    }

    @Nullable
    private static ServerPlayer findActiveHighLoveChara(LivingEntity attacker, LivingEntity victim) {
        if (!(attacker.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        // Players are checked in list order and the first match wins. Each player's own LV sets
        // the radius that both combatants must be within.
        for (ServerPlayer player : level.m_6907_()) {
            if (!WorldResponseUtil.isCharaPlayer(player)) {
                continue;
            }
            int love = PlayerLVHandler.getLV(player);
            if (love < 16) {
                continue;
            }
            double radius = WorldResponseProfile.forLove(love).truceRadius;
            double radiusSqr = radius * radius;
            if (attacker.m_20280_(player) <= radiusSqr && victim.m_20280_(player) <= radiusSqr) {
                return player;
            }
        }
        return null;
    }

    public static String runDebugScan(ServerPlayer player) {
        int love = PlayerLVHandler.getLV(player);
        // LV is raised to at least 16 so that tick's LV check never stops a debug scan; the
        // scan-interval check still applies.
        WorldResponseProfile profile = WorldResponseProfile.forLove(Math.max(love, 16));
        tick(player, Math.max(love, 16), profile);
        return "Forced local truce scan at radius " + profile.truceRadius;
    }
}
