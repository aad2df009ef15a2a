/*
 * Turns Chara explosion requests into server-side gameplay (area damage, knockback and optional
 * block breaking, through applyExplosionGameplay and destroyBlocks) and a separate
 * CharaExplosionS2CPacket that sendVfx sends to each player in the level within 192 blocks. Each
 * public fire or send method fixes its own radius, intensity and duration values, and some also
 * broadcast impact FX or try a dialogue trigger. Death refusal is split in two: fireDeathRefusal
 * applies only the gameplay, and its cinematic packet has to be sent on its own through
 * sendDeathRefusalCinematicVfx.
 */
package com.example.examplemod.common.chara;

import com.example.examplemod.network.CharaExplosionS2CPacket;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side Chara explosions: applies damage, knockback and block destruction, and sends the
 * visual effect packets to nearby clients, which only render them.
 */
public final class CharaExplosionService {
    /**
     * Checked in all three loop conditions of destroyBlocks, so scanning stops as soon as the cap
     * is reached.
     */
    private static final int MAX_BLOCKS_DESTROYED = 240;
    /**
     * sendVfx compares players against the square of this value (36864), which avoids a square
     * root per player.
     */
    private static final double TRACKING_DISTANCE = 192.0D;

    private CharaExplosionService() {}

    public static void fireDeathRefusal(ServerLevel level, ServerPlayer owner) {
        applyDeathRefusalGameplayOnly(level, owner);
    }

    /** Sends only the death-refusal cinematic, without any gameplay effects. */
    public static void sendDeathRefusalCinematicVfx(ServerLevel level, Vec3 center) {
        // The trailing 122 is the detonation tick, which the clamp in sendVfx keeps inside the
        // 220-tick duration.
        sendVfx(level, center, CharaExplosionS2CPacket.Kind.DEATH_REFUSAL, 34.0F, 1.12F, 220, 122);
    }

    public static void applyDeathRefusalGameplayOnly(ServerLevel level, ServerPlayer owner) {
        if (level == null || owner == null) {
            return;
        }

        Vec3 center = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.45D, 0.0D);
        // Radius 22, max damage 90 and knockback 3.2; this is the only caller here that enables
        // block breaking.
        applyExplosionGameplay(level, owner, center, 22.0F, 90.0F, 3.2F, true);
        ModNetworking.sendImpactFxToTracking(level, center, 2.2F, 26, 3);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_12563_, SoundSource.PLAYERS, 2.0F, 0.45F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 3.2F, 0.62F);
        CharaDialogueHandler.trySpeak(owner, CharaDialogueTrigger.DEATH_REFUSAL_BOOM, true);
    }

    public static void fireGenericTest(ServerLevel level, ServerPlayer owner, Vec3 center, float radius) {
        // Clamped to 4–32 here, and sendVfx clamps again to 1–64, so these bounds are the ones
        // that apply.
        float safeRadius = Mth.m_14036_(radius, 4.0F, 32.0F);
        sendVfx(level, center, CharaExplosionS2CPacket.Kind.GENERIC_TEST, safeRadius, 1.0F, 130);
        ModNetworking.sendImpactFxToTracking(level, center, 1.0F, 12, 2);
        if (owner != null) {
            CharaDialogueHandler.trySpeak(owner, CharaDialogueTrigger.DEV_DEBUG, true);
        }
    }

    public static void fireDevVisualTest(ServerLevel level, Vec3 center) {
        sendVfx(level, center, CharaExplosionS2CPacket.Kind.DEV_TEST, 32.0F, 1.0F, 220, 122);
    }

    public static void fireVoidLine(ServerLevel level, ServerPlayer owner, Vec3 center, float radius, float damage) {
        // The gameplay radius is clamped to 4–24, while the visual radius on the next line is only
        // clamped to 1–64 inside sendVfx, so the drawn blast can differ in size from the damaging
        // one.
        applyExplosionGameplay(level, owner, center, Mth.m_14036_(radius, 4.0F, 24.0F), damage, 1.5F, false);
        sendVfx(level, center, CharaExplosionS2CPacket.Kind.VOID_LINE, radius, 1.35F, 95);
        ModNetworking.sendImpactFxToTracking(level, center, 1.35F, 14, 2);
        CharaDialogueHandler.trySpeak(owner, CharaDialogueTrigger.VOID_LINE_DETONATE);
    }

    public static void sendSpecialHellVfx(ServerLevel level, Vec3 center) {
        sendVfx(level, center, CharaExplosionS2CPacket.Kind.SPECIAL_HELL, 18.0F, 1.75F, 130);
        ModNetworking.sendImpactFxToTracking(level, center, 1.75F, 18, 2);
    }

    public static void sendVfx(ServerLevel level, Vec3 center, CharaExplosionS2CPacket.Kind kind,
                               float radius, float intensity, int durationTicks) {
        sendVfx(level, center, kind, radius, intensity, durationTicks, -1);
    }

    public static void sendVfx(ServerLevel level, Vec3 center, CharaExplosionS2CPacket.Kind kind,
                               float radius, float intensity, int durationTicks, int detonationTick) {
        if (level == null || center == null || kind == null) {
            return;
        }

        // Out-of-range values are clamped, not rejected: a duration of 400 is sent as 280, and a
        // detonation tick of 300 is then cut to 280.
        float safeRadius = Mth.m_14036_(radius, 1.0F, 64.0F);
        float safeIntensity = Mth.m_14036_(intensity, 0.05F, 4.0F);
        int safeDuration = Mth.m_14045_(durationTicks, 20, 280);
        int safeDetonationTick = detonationTick >= 0 ? Mth.m_14045_(detonationTick, 0, safeDuration) : -1;
        // One seed is drawn from the level's random source for the single shared packet, so every
        // receiving client gets the same seed.
        long seed = level.f_46441_.m_188505_();
        CharaExplosionS2CPacket packet = new CharaExplosionS2CPacket(kind,
                center.f_82479_, center.f_82480_, center.f_82481_, safeRadius, safeIntensity, safeDuration,
                safeDetonationTick, seed);
        double maxSqr = TRACKING_DISTANCE * TRACKING_DISTANCE;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20238_(center) <= maxSqr) {
                ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

    private static void applyExplosionGameplay(ServerLevel level, ServerPlayer owner, Vec3 center,
                                               float radius, float maxDamage, float knockback, boolean destroyBlocks) {
        if (level == null || owner == null || center == null) {
            return;
        }

        float safeRadius = Mth.m_14036_(radius, 1.0F, 40.0F);
        AABB area = new AABB(center.f_82479_ - safeRadius, center.f_82480_ - safeRadius, center.f_82481_ - safeRadius,
                center.f_82479_ + safeRadius, center.f_82480_ + safeRadius, center.f_82481_ + safeRadius);
        // Excluding the owner in the predicate means the owner is never hit by their own blast.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                entity -> entity.m_6084_() && entity != owner)) {
            double distance = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82554_(center);
            // The cube query also returns entities in its corners, and this check trims them so
            // only a sphere of safeRadius is affected.
            if (distance > safeRadius) {
                continue;
            }
            // Damage falls linearly from the full maxDamage at the center to a 35% floor at the
            // edge; with maxDamage 90, radius 22 and distance 11, falloff is 0.5 and damage is 90
            // × (0.35 + 0.325) = 60.75.
            double falloff = 1.0D - (distance / safeRadius);
            float damage = (float) (maxDamage * (0.35D + falloff * 0.65D));
            target.m_6469_(level.m_269111_().m_269075_(owner), damage);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 2, false, true));
            Vec3 away = target.m_20182_().m_82546_(center);
            // A target standing on the center would give a zero direction, so the owner's m_20154_
            // vector is used before normalizing.
            if (away.m_82556_() < 0.0001D) {
                away = owner.m_20154_();
            }
            away = away.m_82541_();
            // Push runs from 0.35 × knockback at the edge to 1.35 × knockback at the center; with
            // knockback 3.2 at the center that is 4.32 horizontally and 0.45 + 4.32 × 0.18 ≈ 1.23
            // upward.
            double push = knockback * (0.35D + falloff);
            target.m_5997_(away.f_82479_ * push, 0.45D + push * 0.18D, away.f_82481_ * push);
            target.f_19864_ = true;
        }

        if (destroyBlocks) {
            destroyBlocks(level, center, safeRadius);
        }
    }

    /**
     * Randomly breaks roughly a third of the breakable blocks within the radius (at most 12, half height),
     * up to MAX_BLOCKS_DESTROYED blocks.
     */
    private static void destroyBlocks(ServerLevel level, Vec3 center, float radius) {
        int destroyed = 0;
        // Reach is capped at 12, so a radius of 22 scans y −6..6 and x, z −12..12, which is 13 ×
        // 25 × 25 = 8125 positions.
        int reach = Mth.m_14167_(Math.min(radius, 12.0F));
        BlockPos origin = BlockPos.m_274446_(center);
        // Layers are scanned from the bottom up, and about 34% of a 625-position layer passes the
        // roll, so in solid ground a large blast reaches the 240 cap within the lowest two layers
        // and leaves the higher ones intact.
        for (int y = -reach / 2; y <= reach / 2 && destroyed < MAX_BLOCKS_DESTROYED; y++) {
            for (int x = -reach; x <= reach && destroyed < MAX_BLOCKS_DESTROYED; x++) {
                for (int z = -reach; z <= reach && destroyed < MAX_BLOCKS_DESTROYED; z++) {
                    if (level.f_46441_.m_188501_() > 0.34F) {
                        continue;
                    }
                    BlockPos pos = origin.m_7918_(x, y, z);
                    // The sphere test uses the full radius, not reach: for radius 4 the corner (4,
                    // 2, 4) has squared distance 36 > 16 and is skipped, while for radius 22 every
                    // scanned position passes.
                    if (pos.m_123331_(origin) > radius * radius) {
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    // These two tests apply the javadoc's breakable filter; a negative value from
                    // m_60800_ rejects the block.
                    if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) {
                        continue;
                    }
                    level.m_46961_(pos, false);
                    destroyed++;
                }
            }
        }
    }
}
