/*
 * Runs a per-player grab countdown on the server, stored in the player's persistent data. Each
 * end-phase tick for a ServerPlayer decrements "det_grab_ticks". When it reaches zero, the stored
 * anchor and target UUIDs are resolved. A live target is released and flung along the player's
 * facing with particles, sounds and an impact effect packet, and Chara players also deal LV-scaled
 * damage, heal and gain style. The anchor is discarded, and the grab state is cleaned up on every
 * expiry path.
 */
package com.example.examplemod.client.events;

import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.DeterminantIFrames;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.common.combat.UndertaleRuntimeCleanup;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GrabReleaseTicker {

    private static final String TAG_GRAB_TICKS = "det_grab_ticks";
    private static final String TAG_GRAB_ANCHOR = "det_grab_anchor_uuid";
    private static final String TAG_GRAB_TARGET = "det_grab_target_uuid";

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        int ticks = data.m_128451_(TAG_GRAB_TICKS);
        // A non-positive count means no grab is pending, so nothing is done.
        if (ticks <= 0) return;

        ticks--;
        // The decremented count is written back before any other check, so the countdown persists
        // across ticks.
        data.m_128405_(TAG_GRAB_TICKS, ticks);

        if (ticks > 0) return;

        // Outside a ServerLevel, the grab state is cleared without throwing anything.
        if (!(player.m_9236_() instanceof ServerLevel sl)) {
            UndertaleRuntimeCleanup.cleanupGrabState(player);
            return;
        }

        // Each UUID lookup is guarded by a tag check on the same key; otherwise the entity is
        // null.
        Entity anchor = data.m_128403_(TAG_GRAB_ANCHOR)
                ? UndertaleRuntimeCleanup.findEntity(player.m_20194_(), data.m_128342_(TAG_GRAB_ANCHOR))
                : null;

        Entity target = data.m_128403_(TAG_GRAB_TARGET)
                ? UndertaleRuntimeCleanup.findEntity(player.m_20194_(), data.m_128342_(TAG_GRAB_TARGET))
                : null;

        // A missing target, or one failing m_6084_, skips the throw, but the anchor and state are
        // still cleaned up below.
        if (target != null && target.m_6084_()) {
            UndertaleRuntimeCleanup.releaseGrabbed(target);

            DeterminantIFrames.grant(player, 8);
            target.getPersistentData().m_128405_("det_throw_trail", 12);

            Vec3 look = player.m_20154_().m_82541_();
            // The launch is the normalized facing scaled by 2.6, plus 0.95 upward. Facing straight
            // along +x gives (2.6, 0.95, 0).
            Vec3 launch = look.m_82490_(2.6).m_82520_(0.0, 0.95, 0.0);
            target.m_20256_(launch);
            target.f_19864_ = true;

            if (PlayerCharacterState.isChara(player)) {
                // Damage is 8 plus 1.2 per LV, and healing is 18% of that, capped at 8. At LV 5
                // this deals 14 and heals 2.52; at LV 31 it deals 45.2 and the heal hits the cap
                // of 8.
                float damage = 8.0f + PlayerLVHandler.getLV(player) * 1.2f;
                target.m_6469_(sl.m_269111_().m_269075_(player), damage);
                player.m_5634_(Math.min(8.0f, damage * 0.18f));
                CharaStyleHandler.addStyle(player, 12, "REAVER");
            }

            // Effects are placed at 60% of the target's m_20206_ value above its position.
            Vec3 p = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.60, 0.0);

            sl.m_8767_(ParticleTypes.f_123813_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            sl.m_8767_(ParticleTypes.f_123745_, p.f_82479_, p.f_82480_, p.f_82481_, 45, 0.35, 0.25, 0.35, 0.03);
            sl.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 30, 0.35, 0.25, 0.35, 0.35);
            sl.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_, p.f_82481_, 22, 0.35, 0.18, 0.35, 0.02);

            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 0.9f);
            sl.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_12521_, SoundSource.PLAYERS, 0.35f, 1.8f);

            ModNetworking.sendImpactFxToTracking(sl, p, 1.35f, 12, 6);
        }

        if (anchor != null && !anchor.m_213877_()) {
            anchor.m_146870_();
        }

        // This runs whether or not a target was thrown, ending the grab.
        UndertaleRuntimeCleanup.cleanupGrabState(player);
    }
}
