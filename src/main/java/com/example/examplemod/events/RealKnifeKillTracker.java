package com.example.examplemod.events;

import com.example.examplemod.Determinant;
import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.network.ImpactFXS2CPacket;
import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.network.RealKnifeKillsS2CPacket;
import com.example.examplemod.network.RealKnifeStyleS2CPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side kill tracking for Real Knife. Increments a small streak counter stored on the player.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RealKnifeKillTracker {

    public static final String TAG_STREAK = "det_real_knife_killstreak";
    public static final String TAG_LAST_KILL_TICK = "det_real_knife_lastkill";

    // Used by the Chara dialogue/style layer to detect repeated kills of the same entity type.
    private static final String TAG_LAST_KILL_TYPE = "det_chara_last_kill_type";
    private static final String TAG_REPEAT_KILL_TYPE = "det_chara_repeat_kill_type";

    /**
     * 60 ticks is 3 seconds at 20 ticks per second. A kill exactly 60 ticks after the last one
     * still extends the streak; one 61 ticks later starts over.
     */
    private static final int STREAK_WINDOW_TICKS = 60; // 3 seconds

    private RealKnifeKillTracker() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        DamageSource src = event.getSource();

        // Only deaths whose source resolves to a server-side player count. That player must also
        // be Chara and holding the Real Knife, or nothing is tracked.
        if (!(src.m_7639_() instanceof ServerPlayer sp)) return;
        if (!PlayerCharacterState.isChara(sp)) return;
        if (sp.m_21205_().m_41720_() != Determinant.REAL_KNIFE.get()) return;

        long now = sp.m_9236_().m_46467_();
        long last = sp.getPersistentData().m_128454_(TAG_LAST_KILL_TICK);

        int streak = sp.getPersistentData().m_128451_(TAG_STREAK);
        // A stored last-kill tick of 0 counts as no previous kill. For example, last=100 and
        // now=161 resets the streak, so this kill becomes streak 1.
        if (last == 0L || (now - last) > STREAK_WINDOW_TICKS) {
            streak = 0;
            sp.getPersistentData().m_128405_(TAG_STREAK, 0);
            sp.getPersistentData().m_128356_(TAG_LAST_KILL_TICK, 0L);
        }

        streak++;
        sp.getPersistentData().m_128405_(TAG_STREAK, streak);
        sp.getPersistentData().m_128356_(TAG_LAST_KILL_TICK, now);

        // Small style reward per kill. This does not affect damage or drop behavior;
        // it only feeds the style/dialogue layer.
        String killedType = EntityType.m_20613_(dead.m_6095_()).toString();
        // The same-type counter is separate from the streak window and is not time-limited. A
        // different type restarts it at 1, and the same type adds 1 however long ago the last kill
        // was.
        String previousType = sp.getPersistentData().m_128461_(TAG_LAST_KILL_TYPE);
        int repeatedTypeKills = killedType.equals(previousType)
                ? sp.getPersistentData().m_128451_(TAG_REPEAT_KILL_TYPE) + 1
                : 1;
        sp.getPersistentData().m_128359_(TAG_LAST_KILL_TYPE, killedType);
        sp.getPersistentData().m_128405_(TAG_REPEAT_KILL_TYPE, repeatedTypeKills);
        // This awards 15 style points server-side. The client packet below carries its own value
        // of 120.
        CharaStyleHandler.addStyle(sp, 15, "KILL");
        CharaDialogueTrigger killTrigger = classifyKill(dead);
        // These are exact matches, so a milestone fires only on the 5th, 10th and 20th streak
        // kill, or the 4th and 8th same-type kill in a row, not on every kill after.
        boolean behaviorMilestone = streak == 5 || streak == 10 || streak == 20
                || repeatedTypeKills == 4 || repeatedTypeKills == 8;
        CharaDialogueHandler.trySpeak(sp, killTrigger, behaviorMilestone);

        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new RealKnifeStyleS2CPacket(120, "KILL"));

        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new RealKnifeKillsS2CPacket(streak));

// Fake "impact" that scales with killstreak count, delivered to client visuals.
// Random tuning: slight variation per kill so it feels alive, but still consistent.
        float strength = (streak < 5) ? 0.35f : (streak < 10) ? 0.55f : (streak < 20) ? 0.80f : 1.15f;
        // Tiers are streak 1-4, 5-9, 10-19 and 20+. Shake and flash ticks step up with strength.
        int shakeTicks = (streak < 5) ? 4 : (streak < 10) ? 7 : (streak < 20) ? 11 : 16;
        int flashTicks = (streak < 5) ? 2 : (streak < 10) ? 3 : (streak < 20) ? 5 : 7;

// Slight random variance (kept small to avoid chaos)
        RandomSource r = sp.m_217043_();
        // For example, at streak 7 the strength is 0.55 x 0.85..1.15, which is about 0.47..0.63.
        strength *= (0.85f + (r.m_188501_() * 0.30f)); // 0.85–1.15x
        flashTicks += r.m_188503_(2);                    // +0..1
        shakeTicks += r.m_188503_(3);                    // +0..2

// --- FX stacking ---
// Always send the base FX on every Real Knife kill.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new ImpactFXS2CPacket(strength, shakeTicks, flashTicks));

// Tier 2: at streak >= 15, send a second impact with slightly different values
// so it "stacks" visually (overlapping but not identical).
        if (streak >= 15) {
            // At streak 16, shake rolls 11..13, giving shake2 of 5..6, and flash rolls 5..6,
            // giving flash2 of 4..5. The max(2, ...) keeps each value at 2 or more.
            float strength2 = strength * (0.65f + (r.m_188501_() * 0.25f)); // 65–90% of base
            int shake2 = Math.max(2, shakeTicks / 2);
            int flash2 = Math.max(2, flashTicks - 1);
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new ImpactFXS2CPacket(strength2, shake2, flash2));
        }

// Tier 3: at streak >= 25, occasionally stack a third impact.
        if (streak >= 25 && r.m_188501_() < 0.60f) {
            float strength3 = strength * (0.55f + (r.m_188501_() * 0.25f)); // 55–80%
            // At streak 25, shake rolls 16..18, giving shake3 of 5..6, and flash rolls 7..8,
            // giving flash3 of 5..6.
            int shake3 = Math.max(2, shakeTicks / 3);
            int flash3 = Math.max(2, flashTicks - 2);
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new ImpactFXS2CPacket(strength3, shake3, flash3));
        }
    }

    /**
     * Check order decides the line. Villagers win first. Any entity reaching 80 on the checked
     * value is a boss, even a passive one. Only then does the mob category apply.
     */
    private static CharaDialogueTrigger classifyKill(LivingEntity dead) {
        if (dead instanceof Villager) return CharaDialogueTrigger.VILLAGER_KILL;
        if (dead.m_21233_() >= 80.0F) return CharaDialogueTrigger.BOSS_KILL;

        // Mobs in the passive categories (creature, ambient, water) get their own line.
        // Hostile and 'monster'-like mobs keep the normal kill line.
        net.minecraft.world.entity.MobCategory category = dead.m_6095_().m_20674_();
        if (category == net.minecraft.world.entity.MobCategory.CREATURE
                || category == net.minecraft.world.entity.MobCategory.AMBIENT
                || category == net.minecraft.world.entity.MobCategory.WATER_CREATURE
                || category == net.minecraft.world.entity.MobCategory.WATER_AMBIENT) {
            return CharaDialogueTrigger.PASSIVE_KILL;
        }
        return CharaDialogueTrigger.KILL;
    }
}
