/*
 * Sorts entities into the groups the world-response code reacts to, and offers small static
 * helpers that steer mobs and read damage sources. The group predicates (passive fear, villager,
 * neutral aggro, coalition, witnessed victim, region kill) all call isIgnoredEntity first, so one
 * exclusion list governs every group. forceTarget chains isOwnedByPlayer and forceAngerAt, and
 * clearAnger resets the target, path and anger that those set. The class keeps no state, so calls
 * need no particular order.
 */
package com.example.examplemod.common.worldresponse;

import com.example.examplemod.common.character.PlayerCharacterState;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.Vec3;

public final class WorldResponseUtil {
    private WorldResponseUtil() {}

    /**
     * False for null, for any entity that is not a server player, and for server players that
     * PlayerCharacterState does not accept.
     */
    public static boolean isCharaPlayer(@Nullable Entity entity) {
        return entity instanceof ServerPlayer sp && PlayerCharacterState.isChara(sp);
    }

    /**
     * Returns true for anything the response system skips: non-living entities, removed entities,
     * players, the two bosses, wardens and this mod's own entities. A victim on LivingDeathEvent
     * is not alive but still counts, so kills reach the region, mercy and witness checks. The
     * other predicates here check this first, so an ignored entity never counts as a target,
     * villager or coalition member.
     */
    public static boolean isIgnoredEntity(Entity entity) {
        if (!(entity instanceof LivingEntity living) || living.m_213877_()) {
            return true;
        }
        if (living instanceof Player) {
            return true;
        }
        if (living instanceof EnderDragon || living instanceof WitherBoss) {
            return true;
        }
        if (living instanceof Warden) {
            return true;
        }
        // This is a class-name prefix match, so any class in that package or a subpackage counts,
        // including GrabAnchorEntity and KnifeActorEntity.
        return entity.getClass().getName().startsWith("com.example.examplemod.entity.");
    }

    public static boolean isPassiveFearTarget(Entity entity) {
        if (isIgnoredEntity(entity)) {
            return false;
        }
        return entity instanceof Animal
                || entity instanceof AmbientCreature
                || entity instanceof WaterAnimal;
    }

    public static boolean isVillagerLike(Entity entity) {
        return !isIgnoredEntity(entity) && entity instanceof AbstractVillager;
    }

    /**
     * Returns on the first matching branch. A wolf returns the negation of m_21824_ there, so the
     * NeutralMob fallback never decides for a wolf.
     */
    public static boolean isNeutralAggroTarget(Entity entity) {
        if (isIgnoredEntity(entity)) {
            return false;
        }
        if (entity instanceof IronGolem) {
            return true;
        }
        if (entity instanceof EnderMan) {
            return true;
        }
        if (entity instanceof Wolf wolf) {
            return !wolf.m_21824_();
        }
        return entity instanceof NeutralMob;
    }

    /**
     * Checks stop at the first match. WorldTruceHandler uses this set both to pick mobs in a scan
     * and to require that both sides of a fight belong to it.
     */
    public static boolean isCoalitionMember(Entity entity) {
        if (isIgnoredEntity(entity)) {
            return false;
        }
        if (entity instanceof IronGolem) {
            return true;
        }
        if (entity instanceof Raider || entity instanceof Ravager || entity instanceof Pillager) {
            return true;
        }
        if (entity instanceof Monster || entity instanceof Witch) {
            return true;
        }
        if (entity instanceof NeutralMob) {
            return true;
        }
        return entity instanceof Wolf wolf && !wolf.m_21824_();
    }

    /**
     * Only tamable animals can be owned; the result needs both m_21824_ and m_21830_ for this
     * player, and isIgnoredEntity is not consulted.
     */
    public static boolean isOwnedByPlayer(Entity entity, ServerPlayer player) {
        if (entity instanceof TamableAnimal tame) {
            return tame.m_21824_() && tame.m_21830_(player);
        }
        return false;
    }

    public static boolean isImportantWitnessedVictim(Entity entity) {
        if (isIgnoredEntity(entity)) {
            return false;
        }
        return isPassiveFearTarget(entity)
                || isVillagerLike(entity)
                || isNeutralAggroTarget(entity)
                || entity instanceof IronGolem;
    }

    public static boolean isValidRegionKill(Entity entity) {
        if (isIgnoredEntity(entity)) {
            return false;
        }
        if (entity instanceof Warden) {
            return false;
        }
        return isPassiveFearTarget(entity)
                || isVillagerLike(entity)
                || isNeutralAggroTarget(entity)
                || entity instanceof Monster;
    }

    public static void moveAwayFrom(Mob mob, LivingEntity threat, double speedModifier, double preferredDistance) {
        // Returns without moving a mob that has m_21525_ set or is not alive.
        if (mob.m_21525_() || !mob.m_6084_()) {
            return;
        }
        Vec3 retreatPos = null;
        if (mob instanceof PathfinderMob pathfinderMob) {
            // Only pathfinding mobs get a random position away from the threat. The horizontal
            // range is at least 6 and cut to an int, so 10.9 gives 10 and 4 gives 6; the vertical
            // range is 7.
            retreatPos = DefaultRandomPos.m_148407_(pathfinderMob, (int) Math.max(6.0D, preferredDistance), 7, threat.m_20182_());
        }
        // Fallback used when the mob is not a pathfinder or no random position was found: a point
        // straight away from the threat.
        if (retreatPos == null) {
            Vec3 away = mob.m_20182_().m_82546_(threat.m_20182_());
            // When mob and threat stand at almost the same spot, the offset has no usable
            // direction, so a random horizontal direction in -0.5..0.5 is used instead.
            if (away.m_82556_() < 0.001D) {
                away = new Vec3(mob.m_217043_().m_188500_() - 0.5D, 0.0D, mob.m_217043_().m_188500_() - 0.5D);
            }
            // The point lies max(6, 0.65 × preferredDistance) blocks away, so 20 gives 13 and 8
            // gives 6. The vertical part of the offset is kept, and reachability is not checked.
            Vec3 target = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(Math.max(6.0D, preferredDistance * 0.65D)));
            retreatPos = target;
        }
        mob.m_21573_().m_26519_(retreatPos.f_82479_, retreatPos.f_82480_, retreatPos.f_82481_, speedModifier);
    }

    /**
     * Leaves this player's own tamed pets alone, then sets the attack target and, for neutral mobs
     * only, 400 ticks of anger.
     */
    public static void forceTarget(Mob mob, ServerPlayer player) {
        if (mob.m_21525_() || !mob.m_6084_()) {
            return;
        }
        if (isOwnedByPlayer(mob, player)) {
            return;
        }
        mob.m_6710_(player);
        forceAngerAt(mob, player, 400);
    }

    public static void clearAnger(LivingEntity entity) {
        if (entity instanceof Mob mob) {
            // Nulls the target that forceTarget sets and stops the current path, including a
            // retreat started by moveAwayFrom.
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
        }
        if (entity instanceof NeutralMob neutral) {
            neutral.m_21662_();
        }
        entity.m_6703_(null);
    }

    /**
     * Only neutral mobs change. Anger is keyed to the player's UUID and lasts at least 20 ticks,
     * so 5 becomes 20 and 400 stays 400.
     */
    public static void forceAngerAt(LivingEntity entity, ServerPlayer player, int ticks) {
        if (entity instanceof NeutralMob neutral) {
            neutral.m_6925_(player.m_20148_());
            neutral.m_7870_(Math.max(20, ticks));
        }
    }

    @Nullable
    public static LivingEntity getLivingAttacker(DamageSource source) {
        // m_7640_ is tried first, then m_7639_, so a non-living first entity can still yield a
        // living attacker; the result is null when neither is living.
        Entity attacker = source.m_7640_();
        if (attacker instanceof LivingEntity living) {
            return living;
        }
        attacker = source.m_7639_();
        return attacker instanceof LivingEntity living ? living : null;
    }

    public static boolean isEnvironmentalDamage(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268738_)
                || source.m_7639_() == null;
    }

    public static boolean hasSimpleLineOfSight(LivingEntity witness, Entity target) {
        // 256 is 16 squared, so anything within 16 blocks counts as seen without a sight test (10
        // blocks gives 100). Farther targets need m_142582_ to pass.
        return witness.m_20280_(target) <= 256.0D || witness.m_142582_(target);
    }
}
