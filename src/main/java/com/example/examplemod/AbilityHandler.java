/*
 * Turns a sneaking, empty-handed main-hand right click into a Soul Burst, but only for a player
 * that PlayerCharacterState.isChara accepts. The burst damages every living entity in a box around
 * the player, pushes it away, and plays sounds and red dust particles. Clicks on air reach the
 * server as a SoulBurstC2SPacket, while block clicks go through tryUseSoulBurst, which makes all
 * checks on the server. Strength scales with the LV from PlayerLVHandler, with extra tiers at 10
 * and 15. A cooldown end tick for each player is kept in that player's persistent data.
 */
package com.example.examplemod;

import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.network.SoulBurstC2SPacket;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = Determinant.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AbilityHandler {

    /**
     * Key for the absolute game tick before which another burst is refused; storing an end tick
     * means no per-tick countdown is needed.
     */
    private static final String TAG_SOUL_COOLDOWN = "determinant_soul_cooldown";

    /**
     * Each dust style takes an RGB color and a size: CORE for the central cloud, SOFT for the LV
     * 15 ring, and FLASH, the brightest and largest, for the wide burst and ring sparks.
     */
    private static final DustParticleOptions RED_CORE = new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.05f), 1.7f);
    private static final DustParticleOptions RED_SOFT = new DustParticleOptions(new Vector3f(0.60f, 0.05f, 0.05f), 1.2f);
    private static final DustParticleOptions RED_FLASH = new DustParticleOptions(new Vector3f(1.00f, 0.15f, 0.15f), 2.5f);

    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        // Fired on the client only, so the main-hand click is handed to the server.
        if (event.getEntity().m_9236_().f_46443_) {
            if (event.getHand() == InteractionHand.MAIN_HAND) ModNetworking.CHANNEL.sendToServer(new SoulBurstC2SPacket());
            return;
        }
        tryUseSoulBurst(event);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // This event reaches both sides; a client copy stops at the ServerPlayer check in
        // tryUseSoulBurst.
        tryUseSoulBurst(event);
    }

    private static void tryUseSoulBurst(PlayerInteractEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level lvl = player.m_9236_();
        if (!(lvl instanceof ServerLevel level)) return;

        if (!PlayerCharacterState.isChara(player)) return;

        // Only main hand, avoid double triggering (block + empty).
        if (event instanceof PlayerInteractEvent.RightClickBlock blockEvent
                && blockEvent.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event instanceof PlayerInteractEvent.RightClickEmpty emptyEvent
                && emptyEvent.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        // Soul Burst: sneak + right click.
        if (!player.m_6144_()) return;

        // Fist only. If holding something, do nothing.
        if (!player.m_21205_().m_41619_()) return;

        int lvValue = PlayerLVHandler.getLV(player);
        if (lvValue <= 0) return; // requires LV >= 1

        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();
        long nextAllowed = data.m_128454_(TAG_SOUL_COOLDOWN);
        if (now < nextAllowed) return;

        // Cooldown shrinks slightly with LV.
        // Base: 5s, minimum 2s.
        int cooldownTicks = Math.max(40, 100 - lvValue * 2);
        // The cooldown is spent before targets are searched, so a burst that hits nothing still
        // counts. Example: LV 5 gives max(40, 100 - 10) = 90 ticks; from LV 30 up, the 40-tick
        // floor holds.
        data.m_128356_(TAG_SOUL_COOLDOWN, now + cooldownTicks);

        // Radius grows with LV.
        double radius = 3.0 + (lvValue * 0.30);

        // Damage grows with LV.
        float baseDamage = 4.0f;
        float dmgMult = PlayerLVHandler.getLoveDamageMultiplier(lvValue);
        // Damage is 4 times PlayerLVHandler's LV multiplier, before the tier boosts below.
        float damage = baseDamage * dmgMult;

        // Knockback/launch grows at higher LV.
        double knockbackScale = 0.8;
        double knockup = 0.5;

        // The tiers stack: at LV 15 both blocks run, so radius = 3 + 4.5 + 2 + 1.5 = 11 and damage
        // gains 1.30 × 1.20 = 1.56 times. The second block runs last, so its knockback values win.
        if (lvValue >= 10) {
            radius += 2.0;
            damage *= 1.30f;
            knockbackScale = 1.0;
        }
        if (lvValue >= 15) {
            radius += 1.5;
            damage *= 1.20f;
            knockbackScale = 1.2;
            knockup = 0.7;
        }

        DamageSource source = level.m_269111_().m_269075_(player);
        // The search area is a box, not a sphere, so entities near its corners are reached beyond
        // radius horizontally.
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(radius),
                e -> e != player && e.m_6084_()
        );

        for (LivingEntity target : targets) {
            target.m_6469_(source, damage);

            double dx = target.m_20185_() - player.m_20185_();
            double dz = target.m_20189_() - player.m_20189_();
            // Only horizontal distance counts. The 0.1 floor avoids dividing by zero when a target
            // stands at the player's exact x and z, and that target gets no sideways push.
            double dist = Math.max(0.1, Math.sqrt(dx * dx + dz * dz));
            dx /= dist;
            dz /= dist;

            // Targets more than 0.1 blocks away get a unit direction, so each is pushed
            // knockbackScale sideways plus a fixed lift, whatever its distance.
            target.m_5997_(dx * knockbackScale, knockup, dz * knockbackScale);
        }

        // Sounds
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 1.3f);

        if (lvValue >= 10) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_215771_, SoundSource.PLAYERS, 0.7f, 0.6f);
        }

        // Visuals
        level.m_8767_(RED_FLASH,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                40,
                radius / 3.0, 0.4, radius / 3.0,
                0.02
        );

        level.m_8767_(RED_CORE,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                22,
                radius / 3.4, 0.25, radius / 3.4,
                0.0
        );

        if (lvValue >= 15) {
            double ringRadius = radius + 1.0;
            int segments = 32;
            // 32 evenly spaced points, 2π/32 radians apart, trace a ring one block outside the hit
            // radius; at LV 15 that ring is 12 blocks out.
            for (int i = 0; i < segments; i++) {
                double angle = (Math.PI * 2.0) * i / segments;
                double px = player.m_20185_() + Math.cos(angle) * ringRadius;
                double pz = player.m_20189_() + Math.sin(angle) * ringRadius;

                level.m_8767_(RED_SOFT, px, player.m_20186_() + 0.8, pz, 2, 0.15, 0.08, 0.15, 0.0);

                if (level.f_46441_.m_188501_() < 0.2f) {
                    level.m_8767_(RED_FLASH, px, player.m_20186_() + 0.8, pz, 1, 0.08, 0.05, 0.08, 0.0);
                }
            }
        }

        // The event is cancelled only after a burst actually fires, so a failed check leaves
        // normal click handling alone; a click on nothing cannot be cancelled.
        if (event.isCancelable()) event.setCanceled(true);
    }
}
