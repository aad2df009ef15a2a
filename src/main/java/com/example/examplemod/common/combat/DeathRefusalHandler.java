package com.example.examplemod.common.combat;

import com.example.examplemod.common.chara.CharaAbsoluteMode;
import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.chara.CharaExplosionService;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.entity.vfx.DeathRefusalVfxEntity;
import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.registry.ModEntities;
import com.example.examplemod.registry.ModSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Chara's death refusal. Once, a blow that would kill a Chara player is refused and a sequence
 * starts that RefusalExplosionTicker drives tick by tick:
 * t=0 fake death screen, cutscene and theme; t=55 health back; t=70 the cinematic explosion
 * (its detonation tick 122 lands on t=192); t=192 the gameplay detonation; t=195 the absolute
 * override; t=280 the end. When the override runs out, CharaAbsoluteMode hands back to
 * applyAftermath.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeathRefusalHandler {

    /**
     * Kept across respawns by UndertaleRuntimeCleanup, so the refusal happens once.
     */
    public static final String TAG_USED = "death_refusal_used";
    /**
     * Present only while the sequence runs.
     */
    public static final String TAG_SEQUENCE_TICK = "death_refusal_tick";
    /**
     * Counted down and released by RefusalExplosionTicker.
     */
    public static final String TAG_LOOK_LOCK = "death_refusal_look_lock";
    public static final String TAG_AFTER = "death_refusal_after";
    public static final String TAG_ULT = "death_refusal_ult";
    public static final String TAG_VFX = "death_refusal_vfx_uuid";
    private static final String[] RUNTIME_KEYS = {
            TAG_SEQUENCE_TICK,
            TAG_LOOK_LOCK,
            TAG_AFTER,
            TAG_ULT,
            TAG_VFX
    };

    /**
     * RefusalExplosionTicker finishes the sequence at this tick.
     */
    public static final int SEQUENCE_TICKS = 280;
    /**
     * The fake death screen closes as the cinematic explosion starts at t=70.
     */
    public static final int FAKE_DEATH_TICKS = 70;
    public static final int AFTERMATH_TICKS = 400;

    private DeathRefusalHandler() {
    }

    /**
     * Runs first, so no other death listener sees a death that is refused.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!PlayerCharacterState.isChara(player) || hasUsed(player)) return;
        event.setCanceled(true);
        start(player);
    }

    private static void start(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_(TAG_USED, true);
        data.m_128405_(TAG_SEQUENCE_TICK, 0);
        data.m_128405_(TAG_LOOK_LOCK, SEQUENCE_TICKS);
        // A cancelled death leaves the health at 0; the ticker raises it at t=55.
        player.m_21153_(1.0F);

        ModNetworking.sendCinematicBars(player, SEQUENCE_TICKS);
        ModNetworking.sendCinematicInputLock(player, SEQUENCE_TICKS);
        ModNetworking.sendForceLook(player, true, player.m_146908_(), player.m_146909_());
        ModNetworking.sendCutscene(player, "death_refusal", SEQUENCE_TICKS);
        ModNetworking.sendDeathRefusalSequence(player, FAKE_DEATH_TICKS, player.m_217043_().m_188505_());
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.DEATH_REFUSAL_THEME.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.DEATH_REFUSAL_START, true);
        // The client shows the flag as spent.
        ModNetworking.sendCharacterState(player, false);
    }

    public static boolean hasUsed(ServerPlayer player) {
        return player.getPersistentData().m_128471_(TAG_USED);
    }

    public static boolean isSequenceActive(ServerPlayer player) {
        return player.getPersistentData().m_128441_(TAG_SEQUENCE_TICK);
    }

    public static int getSequenceTick(ServerPlayer player) {
        return player.getPersistentData().m_128451_(TAG_SEQUENCE_TICK);
    }

    public static void setSequenceTick(ServerPlayer player, int tick) {
        player.getPersistentData().m_128405_(TAG_SEQUENCE_TICK, tick);
    }

    /**
     * t=70: the cinematic explosion around the frozen player, and the line for the implosion it
     * opens with.
     */
    public static void sendCinematicVfx(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        CharaExplosionService.sendDeathRefusalCinematicVfx(level, center(player));
        CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.DEATH_REFUSAL_RISE, true);
    }

    /**
     * t=192: the blast itself (damage, blocks, the BOOM line), and the sphere that grows out of
     * it. The sphere's implode ends before finishSequence, which sets off its second boom.
     */
    public static void applyGameplayDetonation(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        CharaExplosionService.fireDeathRefusal(level, player);

        DeathRefusalVfxEntity vfx = ModEntities.DEATH_REFUSAL_VFX.get().m_20615_(level);
        if (vfx != null) {
            Vec3 c = center(player);
            vfx.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
            level.m_7967_(vfx);
            player.getPersistentData().m_128362_(TAG_VFX, vfx.m_20148_());
        }
    }

    /**
     * t=195: the absolute override.
     */
    public static void startOverride(ServerPlayer player) {
        CharaAbsoluteMode.start(player);
    }

    /**
     * t=280: the ticker has already released the client; this ends the sequence and lets the
     * sphere's shockwave go before it shrinks away.
     */
    public static void finishSequence(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TAG_SEQUENCE_TICK);
        if (data.m_128403_(TAG_VFX) && player.m_9236_() instanceof ServerLevel level
                && level.m_8791_(data.m_128342_(TAG_VFX)) instanceof DeathRefusalVfxEntity vfx) {
            if (vfx.consumeReadyForSecondBoom()) {
                vfx.startShockwave();
            }
            vfx.stabilize();
        }
        data.m_128473_(TAG_VFX);
    }

    public static int getAfter(ServerPlayer player) {
        return player.getPersistentData().m_128451_(TAG_AFTER);
    }

    /**
     * 0 removes the key, so a finished countdown leaves no runtime state behind.
     */
    public static void setAfter(ServerPlayer player, int ticks) {
        if (ticks <= 0) {
            player.getPersistentData().m_128473_(TAG_AFTER);
        } else {
            player.getPersistentData().m_128405_(TAG_AFTER, ticks);
        }
    }

    public static void setUlt(ServerPlayer player, int value) {
        if (value <= 0) {
            player.getPersistentData().m_128473_(TAG_ULT);
        } else {
            player.getPersistentData().m_128405_(TAG_ULT, value);
        }
    }

    /**
     * The override ends in exhaustion: the body pays for what it borrowed while the aftermath
     * countdown runs.
     */
    public static void applyAftermath(ServerPlayer player) {
        setAfter(player, AFTERMATH_TICKS);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, AFTERMATH_TICKS, 0, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, AFTERMATH_TICKS, 0, false, true));
    }

    public static boolean hasRuntimeState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        for (String key : RUNTIME_KEYS) {
            if (data.m_128441_(key)) {
                return true;
            }
        }
        return false;
    }

    public static void clearRuntimeState(ServerPlayer player, boolean keepUsedFlag) {
        CompoundTag data = player.getPersistentData();
        for (String key : RUNTIME_KEYS) {
            data.m_128473_(key);
        }
        if (!keepUsedFlag) {
            data.m_128473_(TAG_USED);
        }
    }

    /**
     * The same point the gameplay blast uses: 0.45 of the player's height above the feet.
     */
    private static Vec3 center(ServerPlayer player) {
        return player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.45D, 0.0D);
    }
}
