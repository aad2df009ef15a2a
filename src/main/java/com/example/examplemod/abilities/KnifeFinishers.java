/*
 * Runs knife finisher moves on the server: FinisherResolver picks a finisher type from the player,
 * a stored target and a level value, and tryExecute sends it to one of three handlers. Each
 * handler sends impact feedback to the acting player, spawns particles, deals damage, plays a
 * sound and then lowers the kill streak. The streak is an int kept in the player's persistent
 * data. getStreak reads it before damage is worked out, and setStreak writes the reduced value and
 * syncs it to that player's client.
 */
package com.example.examplemod.abilities;

import com.example.examplemod.network.ImpactFXS2CPacket;
import com.example.examplemod.network.KnifeSlashComboS2CPacket;
import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.network.RealKnifeKillsS2CPacket;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Real Knife finishers — server-side hit detection and damage.
 *
 * <p>Impact feedback is sent to the acting player only; the combo visual goes to tracking clients and self.</p>
 */
public final class KnifeFinishers {
    private KnifeFinishers() {}

    public static boolean tryExecute(ServerLevel level, ServerPlayer player, LivingEntity stored, int lv) {
        // A null type means no finisher applies, so nothing runs and no packet is sent.
        FinisherType f = FinisherResolver.resolve(player, stored, lv);
        if (f == null) return false;
        // Enum values without a case here do nothing, yet they still get the combo packet and a
        // true result.
        switch (f) {
            case EXECUTION -> doExecution(level, player, stored);
            case CLEAVE -> doCleave(level, player);
            case AERIAL -> doAerial(level, player);
            default -> { }
        }
        // This is sent for any non-null type, even when doExecution returned early on a null
        // target.
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new KnifeSlashComboS2CPacket(4));
        return true;
    }

    /**
     * Deals a large single hit to the stored target and pushes the player forward.
     */
    private static void doExecution(ServerLevel level, ServerPlayer player, LivingEntity target) {
        // A null target, or one that fails the same check used to filter cleave and aerial
        // victims, ends the move with no effects.
        if (target == null || !target.m_6084_()) return;
        sendImpact(player, 1.35F, 6, 3);
        // Particles are centred at 0.6 of the target's height above its position.
        Vec3 p = target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0);
        level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 40, 0.25, 0.25, 0.25, 0.35);
        level.m_8767_(ParticleTypes.f_123762_, p.f_82479_, p.f_82480_, p.f_82481_, 20, 0.2, 0.2, 0.2, 0.02);
        // Momentum bias: push the player forward along their look direction.
        Vec3 look = player.m_20154_().m_82541_();
        player.m_5997_(look.f_82479_ * 0.45, 0, look.f_82481_ * 0.45);
        player.f_19864_ = true;
        DamageSource src = level.m_269111_().m_269075_(player);
        getStreak(player);
        // The two target values are summed and 5 is added, with a floor of 60. For example, 20 and
        // 4 give 29, so 60 damage is dealt.
        float damage = Math.max(target.m_21223_() + target.m_6103_() + 5.0F, 60.0F);
        target.m_6469_(src, damage);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.2F, 0.85F);
        // Setting the streak to zero also writes 0 to the last-kill entry in setStreak.
        setStreak(player, 0);
    }

    private static void doCleave(ServerLevel level, ServerPlayer player) {
        sendImpact(player, 1.05F, 7, 2);
        Vec3 p = player.m_20182_().m_82520_(0, 1.0, 0);
        level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 35, 0.8, 0.4, 0.8, 0.25);
        DamageSource src = level.m_269111_().m_269075_(player);
        int streak = getStreak(player);
        // For example, a streak of 20 gives (10 + 9) × 1.6 = 30.4 damage.
        float damage = (10.0F + streak * 0.45F) * 1.6F;
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20154_().m_82541_();
        // The player's box is grown by 4 horizontally and 2 vertically to find candidates, and the
        // facing test below narrows them to a forward cone.
        AABB box = player.m_20191_().m_82377_(4.0, 2.0, 4.0);
        List<LivingEntity> hits = level.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && e != player);
        for (LivingEntity e : hits) {
            Vec3 to = e.m_146892_().m_82546_(eye);
            double dist = to.m_82553_();
            // Skipping near-zero distances avoids dividing by zero when the target's eye sits at
            // the player's eye.
            if (dist < 0.001) continue;
            Vec3 dir = to.m_82490_(1.0 / dist);
            double dot = dir.m_82526_(forward);
            // A dot product under 0.15 puts the target more than about 81° off the look direction,
            // so it is left untouched.
            if (dot < 0.15) continue;
            e.m_6469_(src, damage);
            e.m_5997_(forward.f_82479_ * 0.7, 0.18, forward.f_82481_ * 0.7);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 1.1F);
        // The streak is halved with integer division, so 21 becomes 10. A negative stored value is
        // clamped to 0.
        setStreak(player, Math.max(0, streak / 2));
    }

    private static void doAerial(ServerLevel level, ServerPlayer player) {
        sendImpact(player, 1.65F, 10, 4);
        Vec3 p = player.m_20182_();
        level.m_8767_(ParticleTypes.f_123813_, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 55, 1.2, 0.2, 1.2, 0.03);
        level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_ + 0.8, p.f_82481_, 45, 0.9, 0.4, 0.9, 0.28);
        // Drives the player straight down before the area hit.
        player.m_20334_(0.0, -2.4, 0.0);
        player.f_19864_ = true;
        DamageSource src = level.m_269111_().m_269075_(player);
        int streak = getStreak(player);
        // For example, a streak of 20 gives (11 + 10) × 2 = 42 damage to every living entity in
        // the box, with no facing test.
        float damage = (11.0F + streak * 0.5F) * 2.0F;
        AABB box = player.m_20191_().m_82377_(4.25, 2.0, 4.25);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && e != player)) {
            e.m_6469_(src, damage);
            e.m_5997_(0.0, 1.15, 0.0);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 1.45F);
        // For example, a streak of 7 drops to 0, which also clears the last-kill entry.
        setStreak(player, Math.max(0, streak - 10));
    }

    private static void sendImpact(ServerPlayer player, float strength, int shakeTicks, int flashTicks) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ImpactFXS2CPacket(strength, shakeTicks, flashTicks));
    }

    private static int getStreak(ServerPlayer player) {
        return player.getPersistentData().m_128451_("det_real_knife_killstreak");
    }

    private static void setStreak(ServerPlayer player, int value) {
        player.getPersistentData().m_128405_("det_real_knife_killstreak", value);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RealKnifeKillsS2CPacket(value));
        // Only a zero streak resets the last-kill entry, so the partial reductions from cleave and
        // aerial keep it.
        if (value == 0) player.getPersistentData().m_128356_("det_real_knife_lastkill", 0L);
    }
}
