/*
 * Runs Dead Calm as a series of strikes spread over ticks. start stores up to 18 living entities
 * near the player in the player's persistent data. Each tick call then takes the next one,
 * teleports the player behind it, deals 10 damage and lifts it slightly. The ability ends when the
 * stored end tick passes or the list runs out, and forceStop ends it early. All state lives in NBT
 * under AbilityStateKeys, so tick does nothing until start has run.
 */
package com.example.examplemod.abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DeadCalmAbility {

    private DeadCalmAbility() {}

    public static void start(ServerLevel level, ServerPlayer player, double radius, int durationTicks) {
        CompoundTag data = player.getPersistentData();

        // Collect targets once, store UUIDs.
        AABB box = player.m_20191_().m_82377_(radius, 6.0, radius);

        List<LivingEntity> found = level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != player);

        // Cap targets.
        int cap = Math.min(18, found.size());
        // Only the first 18 entities, in the order the search returns them, are kept; if none are
        // found the list is empty and the first tick stops at once.
        List<UUID> uuids = new ArrayList<>(cap);
        for (int i = 0; i < cap; i++) {
            uuids.add(found.get(i).m_20148_());
        }

        // Store state
        data.m_128379_(AbilityStateKeys.DEAD_CALM_ACTIVE, true);
        data.m_128405_(AbilityStateKeys.DEAD_CALM_STEP, 0);
        // END is an absolute tick: started at tick 1000 with 60 ticks, the ability expires at
        // 1060.
        data.m_128356_(AbilityStateKeys.DEAD_CALM_END, level.m_46467_() + durationTicks);
        data.m_128365_(AbilityStateKeys.DEAD_CALM_TARGETS, writeUuidList(uuids));

        // Start sound
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12563_, SoundSource.PLAYERS, 0.6f, 1.8f);
    }

    /** Returns true while the ability is still running. */
    public static boolean tick(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(AbilityStateKeys.DEAD_CALM_ACTIVE)) return false;

        long end = data.m_128454_(AbilityStateKeys.DEAD_CALM_END);
        // Expiry is checked before the step, so targets not yet reached when time runs out are
        // dropped.
        if (level.m_46467_() >= end) {
            stop(level, player);
            return false;
        }

        // 一个 tick 只处理一个目标
        List<UUID> targets = readUuidList(data.m_128423_(AbilityStateKeys.DEAD_CALM_TARGETS));
        int step = data.m_128451_(AbilityStateKeys.DEAD_CALM_STEP);

        if (step >= targets.size()) {
            stop(level, player);
            return false;
        }

        UUID id = targets.get(step);
        // The step advances before the lookup, so a target that is gone or dead is skipped for
        // good instead of retried next tick.
        data.m_128405_(AbilityStateKeys.DEAD_CALM_STEP, step + 1);

        LivingEntity target = findLivingByUUIDFast(level, id);
        if (target == null || !target.m_6084_()) {
            return true; // still active, but skip this target
        }

        // ---- 动作：瞬移到敌人背后 -> 斩击 -> 向上弹起 ----
        Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82541_().m_82490_(1.2));
        // The teleport point is 1.2 blocks behind the target along its facing, at the target's own
        // height.
        AbilityUtil.forceTeleport(level, player, back.f_82479_, target.m_20186_(), back.f_82481_);

        DamageSource src = level.m_269111_().m_269075_(player);
        // Damage is fixed at 10 and is not scaled by LV.
        target.m_6469_(src, 10.0f);

        // 轻微向上弹起
        target.m_5997_(0, 0.2, 0);

        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 0.5f, 1.6f);

        // 提示粒子
        AbilityUtil.spawnDeadCalmHintParticles(level, player);

        return true;
    }

    /**
     * Does nothing when the ability is inactive, so no stop sound plays for an ability that is not
     * running.
     */
    public static void forceStop(ServerLevel level, ServerPlayer player) {
        if (!player.getPersistentData().m_128471_(AbilityStateKeys.DEAD_CALM_ACTIVE)) return;
        stop(level, player);
    }

    private static void stop(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // ACTIVE is set to false rather than removed; the other keys are deleted.
        data.m_128379_(AbilityStateKeys.DEAD_CALM_ACTIVE, false);
        data.m_128473_(AbilityStateKeys.DEAD_CALM_STEP);
        data.m_128473_(AbilityStateKeys.DEAD_CALM_END);
        data.m_128473_(AbilityStateKeys.DEAD_CALM_TARGETS);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11668_, SoundSource.PLAYERS, 0.35f, 2.0f);
    }

    private static LivingEntity findLivingByUUIDFast(ServerLevel level, UUID id) {
        Entity e = level.m_8791_(id);
        return (e instanceof LivingEntity le) ? le : null;
    }

    private static ListTag writeUuidList(List<UUID> uuids) {
        ListTag list = new ListTag();
        for (UUID id : uuids) {
            list.add(NbtUtils.m_129226_(id));
        }
        return list;
    }

    /**
     * Entries that fail to parse are dropped silently, and a missing or non-list tag gives an
     * empty list.
     */
    private static List<UUID> readUuidList(Tag tag) {
        List<UUID> out = new ArrayList<>();
        if (tag instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    out.add(NbtUtils.m_129233_(list.get(i)));
                } catch (Exception ignored) {}
            }
        }
        return out;
    }
}
