/*
 * Makes nearby mobs react to a player whose love is at least 10. Every scanIntervalTicks it
 * gathers non-ignored mobs in one box sized by the largest configured radius. It then sends
 * passive and villager-like mobs fleeing and draws neutral mobs toward the player, with a separate
 * cap per group on each scan. Villager refusal reuses the same flee helper with fixed speed and
 * distance.
 */
package com.example.examplemod.common.worldresponse;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.phys.AABB;

public final class DreadAuraHandler {
    private DreadAuraHandler() {
    }

    public static void tick(ServerPlayer player, int love, WorldResponseProfile profile) {
        if (love < 10) {
            return;
        }

        // Scans run only when the player's f_19797_ counter is a multiple of scanIntervalTicks, so
        // that interval must be positive.
        if (player.f_19797_ % profile.scanIntervalTicks != 0) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // A single box query uses the largest radius. Each category then rechecks its own squared
        // radius, which avoids square roots.
        double maxRadius = Math.max(profile.neutralAggroRadius, Math.max(profile.passiveFleeRadius, profile.villagerFleeRadius));
        AABB box = player.m_20191_().m_82400_(maxRadius);

        List<Mob> mobs = level.m_6443_(Mob.class, box, mob -> !WorldResponseUtil.isIgnoredEntity(mob));

        int passive = 0;
        int villagers = 0;
        int aggro = 0;

        double passiveR2 = profile.passiveFleeRadius * profile.passiveFleeRadius;
        double villagerR2 = profile.villagerFleeRadius * profile.villagerFleeRadius;
        double aggroR2 = profile.neutralAggroRadius * profile.neutralAggroRadius;

        // Each mob counts toward at most one category, tried in the order passive, villager,
        // neutral. Mobs owned by this player are skipped entirely.
        for (Mob mob : mobs) {
            if (WorldResponseUtil.isOwnedByPlayer(mob, player)) {
                continue;
            }
            double dist2 = mob.m_20280_(player);

            // Once the passive cap is reached, later passive mobs fall through to the villager and
            // neutral checks instead of being ignored.
            if (passive < profile.passiveCap && WorldResponseUtil.isPassiveFearTarget(mob) && dist2 <= passiveR2) {
                WorldResponseUtil.moveAwayFrom(mob, player, profile.fleeSpeed, profile.passiveFleeRadius);
                passive++;
                continue;
            }

            if (villagers < profile.villagerCap && WorldResponseUtil.isVillagerLike(mob) && dist2 <= villagerR2) {
                WorldResponseUtil.moveAwayFrom(mob, player, profile.fleeSpeed, profile.villagerFleeRadius);
                villagers++;
                continue;
            }

            if (aggro < profile.aggroCap && WorldResponseUtil.isNeutralAggroTarget(mob) && dist2 <= aggroR2) {
                // At love 16 or more a neutral mob is forced to target the player. Below that, a
                // mob with no target only turns to look, and it is forced to target on a 25% roll
                // when m_142582_(player) holds.
                if (love >= 16) {
                    WorldResponseUtil.forceTarget(mob, player);
                } else {
                    if (mob.m_5448_() == null) {
                        mob.m_21563_().m_24960_(player, 30.0F, 30.0F);
                        if (mob.m_217043_().m_188501_() < 0.25F && mob.m_142582_(player)) {
                            WorldResponseUtil.forceTarget(mob, player);
                        }
                    }
                }
                // The counter rises for every neutral mob in range, including those left
                // untargeted, so aggroCap limits how many neutral mobs are handled per scan.
                aggro++;
            }
        }
    }

    public static void forceVillagerRefusal(AbstractVillager villager, ServerPlayer player) {
        WorldResponseUtil.moveAwayFrom(villager, player, 1.55D, 18.0D);
    }
}
