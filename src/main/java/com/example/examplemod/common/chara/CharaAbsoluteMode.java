/*
 * Runs a timed absolute mode for Chara players, with its state kept in the player's persistent
 * NBT. start writes DEFAULT_TICKS into TAG_ABSOLUTE_TICKS. tick is meant to be called once per
 * game tick: it applies buffs, slows nearby entities and projectiles, and counts down. When the
 * count runs out, tick calls stop, which removes both tags and resets the ult, and only then
 * applies the death-refusal aftermath and dialogue. At 20 ticks per second, 2400 ticks is two
 * minutes.
 */
package com.example.examplemod.common.chara;

import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.DeathRefusalHandler;
import com.example.examplemod.network.CharaExplosionS2CPacket;
import com.example.examplemod.network.ModNetworking;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 绝对模式：持续 DEFAULT_TICKS 刻，到时自动退出并结算死亡拒绝后果。
 */
public final class CharaAbsoluteMode {
    private CharaAbsoluteMode() {}

    public static final String TAG_ABSOLUTE_TICKS = "det_chara_absolute_ticks";
    public static final String TAG_RESET_PULSE_CD = "det_chara_reset_pulse_cd";
    public static final int DEFAULT_TICKS = 2400;

    public static boolean isActive(ServerPlayer player) {
        // The mode counts as active only while the stored count is positive.
        return player != null && player.getPersistentData().m_128451_(TAG_ABSOLUTE_TICKS) > 0;
    }

    public static int getTicks(ServerPlayer player) {
        if (player == null) return 0;
        // A negative stored value is reported as 0.
        return Math.max(0, player.getPersistentData().m_128451_(TAG_ABSOLUTE_TICKS));
    }

    public static void start(ServerPlayer player) {
        // Players who are not Chara cannot start the mode; the call does nothing.
        if (player == null || !PlayerCharacterState.isChara(player)) return;

        CompoundTag tag = player.getPersistentData();
        tag.m_128405_(TAG_ABSOLUTE_TICKS, DEFAULT_TICKS);
        // Style and determination are both set to 100 with "OVERRIDE", and the same values are
        // sent to the client.
        CharaStyleHandler.setStyle(player, 100, "OVERRIDE");

        ModNetworking.sendCharacterState(player, false);
        ModNetworking.sendCharaDetermination(player,
                100,
                "OVERRIDE");
    }

    public static void stop(ServerPlayer player) {
        if (player == null) return;

        CompoundTag tag = player.getPersistentData();
        tag.m_128473_(TAG_ABSOLUTE_TICKS);
        tag.m_128473_(TAG_RESET_PULSE_CD);

        // 重置奥义按钮
        DeathRefusalHandler.setUlt(player, 0);

        ModNetworking.sendCharacterState(player, false);
        CharaStyleHandler.sync(player, "");
    }

    public static void tick(ServerPlayer player) {
        // A leftover tag on a player who is no longer Chara is neither ticked nor cleared here.
        if (player == null || !PlayerCharacterState.isChara(player)) return;

        CompoundTag tag = player.getPersistentData();
        int ticks = tag.m_128451_(TAG_ABSOLUTE_TICKS);
        if (ticks <= 0) return;

        // Effects are reapplied every tick with a 30-tick duration, so they lapse shortly after
        // the mode ends.
        applyBuffs(player);
        applyLocalTimeSlow(player);

        // 绝对模式下清除重置脉冲冷却。
        tag.m_128473_(TAG_RESET_PULSE_CD);

        ticks--;
        // With a stored 1, the count drops to 0, so stop runs before the aftermath and isActive is
        // already false during it. The count is not written back because stop removes the tag.
        if (ticks <= 0) {
            // 时间到：结束绝对模式并结算后果
            stop(player);
            DeathRefusalHandler.applyAftermath(player);
            CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.DEATH_REFUSAL_AFTERMATH, true);
            return;
        }

        tag.m_128405_(TAG_ABSOLUTE_TICKS, ticks);
        // Sends client sync every 20 ticks (2380, 2360, …) rather than every tick.
        if (ticks % 20 == 0) {
            ModNetworking.sendCharacterState(player, false);
            CharaStyleHandler.sync(player, "");
        }
    }

    public static void applyBuffs(ServerPlayer player) {
        // Raises f_19802_ to at least 10 without lowering a larger value.
        player.f_19802_ = Math.max(player.f_19802_, 10);
        player.m_7311_(0);
        player.f_19789_ = 0.0F;

        // Each effect lasts 30 ticks with ambient and visible both false; amplifiers 4, 4, 5, 3
        // and 0 are levels V, V, VI, IV and I.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 4, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 30, 4, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 30, 5, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 3, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 30, 0, false, false));
    }

    private static void applyLocalTimeSlow(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Applies to living entities within 12 blocks of the player's box, excluding the player
        // and anything failing m_6084_.
        AABB area = player.m_20191_().m_82400_(12.0);
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                area,
                e -> e.m_6084_() && e != player);

        for (LivingEntity target : targets) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 2, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 12, 1, false, false));
            // Velocity is multiplied by 0.72 each tick, so after five ticks about 0.19 of it
            // remains.
            target.m_20256_(target.m_20184_().m_82490_(0.72));
            target.f_19864_ = true;
        }

        // No owner filter is applied, so the player's own projectiles are slowed too. At 0.62 per
        // tick, about 0.24 of their speed remains after three ticks.
        List<Projectile> projectiles = level.m_6443_(Projectile.class, area, e -> e.m_6084_());
        for (Projectile projectile : projectiles) {
            projectile.m_20256_(projectile.m_20184_().m_82490_(0.62));
            projectile.f_19864_ = true;
        }
    }

    /**
     * Damage is 5 + 10 * scale; with scale 0.5 that is 10 damage, horizontal knockback factor 1.2
     * and vertical push 0.45.
     */
    private static boolean tryResetPulse(ServerPlayer player, float scale) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        Vec3 center = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5, 0.0);
        AABB area = player.m_20191_().m_82400_(7.0);
        boolean hit = false;

        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                area,
                e -> e.m_6084_() && e != player);

        for (LivingEntity target : targets) {
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            // A target standing at the player's position would give a near-zero vector, so the
            // player's m_20154_ direction is used before normalizing.
            if (away.m_82556_() < 0.001) {
                away = player.m_20154_();
            }
            away = away.m_82541_();
            target.m_6469_(level.m_269111_().m_269075_(player), 5.0f + 10.0f * scale);
            target.m_5997_(
                    away.f_82479_ * (0.7 + scale),
                    0.25 + scale * 0.4,
                    away.f_82481_ * (0.7 + scale));
            hit = true;
        }

        // The effect packet is sent only when at least one entity was hit.
        if (hit) {
            CharaExplosionService.sendVfx(
                    level,
                    center,
                    CharaExplosionS2CPacket.Kind.GENERIC_TEST,
                    5.5f,
                    0.42f,
                    65);
        }
        return hit;
    }
}
