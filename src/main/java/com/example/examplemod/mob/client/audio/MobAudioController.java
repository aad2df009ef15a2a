/*
 * Plays and mixes the client-side mob power sounds. handleCue starts or stops one looping sound
 * per cue, kept in ACTIVE_LOOPS, or fires a one-shot. At the end of each client tick, updateMix
 * reads the player's mode and percent plus overlay and cinematic strengths, retargets each running
 * loop's volume and pitch, and lowers the ambient, weather and block categories. Every category
 * volume this class changes is recorded in APPLIED_CATEGORY_VOLUMES so it can be reset from the
 * options once the effect settles or the player or level is gone.
 */
package com.example.examplemod.mob.client.audio;

import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.client.fx.MobCinematicEffects;
import com.example.examplemod.mob.client.hud.MobPresenceOverlay;
import com.example.examplemod.mob.client.hud.MobTransformationOverlay;
import com.example.examplemod.registry.ModSounds;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MobAudioController {
    /**
     * At most one loop per cue; an entry can outlive its sound, which is why the stopped state is
     * checked before a loop is retargeted or reused.
     */
    private static final Map<MobAudioCue, MobLoopSound> ACTIVE_LOOPS = new EnumMap<>(MobAudioCue.class);
    /**
     * Last volume pushed to each ducked category; its keys are exactly the categories
     * restoreCategoryVolumes resets.
     */
    private static final EnumMap<SoundSource, Float> APPLIED_CATEGORY_VOLUMES = new EnumMap<>(SoundSource.class);

    private MobAudioController() {
    }

    public static void handleCue(MobAudioCue cue, boolean active) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a local player or level the cue is dropped, and any ducking and running loops
        // are undone.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            restoreCategoryVolumes(minecraft);
            stopAll();
            return;
        }

        switch (cue) {
            // Loop cues honour the active flag; the one-shot cases below ignore it and play
            // whenever called.
            case QUESTION_PRIMARY_LOOP -> toggleLoop(cue, ModSounds.MOB_QUESTION_PRIMARY.get(), active, 0.68F, 1.0F);
            case QUESTION_REALITY_BEND_LOOP -> toggleLoop(cue, ModSounds.MOB_QUESTION_REALITY_BEND.get(), active, 0.28F, 1.0F);
            case DEBRIS_ORBIT_LOOP -> toggleLoop(cue, ModSounds.MOB_DEBRIS_ORBIT_LOOP.get(), active, 0.28F, 0.98F);
            case PERCEPTUAL_DAMPEN_LOOP -> toggleLoop(cue, ModSounds.MOB_PERCEPTUAL_DAMPENING.get(), active, 0.18F, 0.96F);
            case TELEKINETIC_GRAB -> playOneShot(ModSounds.MOB_TELEKINETIC_GRAB.get(), 0.72F, 1.0F);
            case PSYCHIC_IMPLOSION -> playOneShot(ModSounds.MOB_PSYCHIC_IMPLOSION.get(), 0.98F, 0.98F);
            case REALITY_DIM -> playOneShot(ModSounds.MOB_REALITY_DIMMING.get(), 0.9F, 0.94F);
            case PSYCHIC_SHOCKWAVE -> playOneShot(ModSounds.MOB_PSYCHIC_SHOCKWAVE.get(), 1.0F, 0.98F);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the mix updates once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            restoreCategoryVolumes(minecraft);
            stopAll();
            return;
        }

        updateMix(minecraft);
    }

    private static void updateMix(Minecraft minecraft) {
        AudioMixState mix = readMixState(minecraft);
        float burst = mix.hundredBurst();
        float questionLayer = mix.questionLayer();
        float pressure = mix.pressure();
        float accent = mix.cinematicAccent();

        for (Map.Entry<MobAudioCue, MobLoopSound> entry : ACTIVE_LOOPS.entrySet()) {
            MobLoopSound loop = entry.getValue();
            // Stopped loops stay in the map but are not retargeted; toggleLoop replaces them the
            // next time their cue turns on.
            if (loop == null || loop.m_7801_()) {
                continue;
            }

            float volume = getLoopVolume(entry.getKey(), pressure, burst, questionLayer, accent, mix.question());
            float pitch = getLoopPitch(entry.getKey(), burst, questionLayer, accent, mix.question());
            loop.setTarget(volume, pitch);
        }

        // Ducking continues while the power is active or any of burst, question layer or accent is
        // above 0.01; otherwise the categories go back to their option volumes.
        if (!mix.mobActive() && !(burst > 0.01F) && !(questionLayer > 0.01F) && !(accent > 0.01F)) {
            restoreCategoryVolumes(minecraft);
            return;
        }

        // Each factor subtracts weighted strengths from 1 and is clamped to a floor; in QUESTION
        // mode with pressure 1 and a full question layer, ambient gets 1 - 0.22 - 0.42 = 0.36, and
        // with only pressure 0.5 it gets 0.89.
        float ambientFactor = Mth.m_14036_(1.0F - pressure * 0.22F - burst * 0.18F - questionLayer * 0.42F - accent * 0.20F, 0.16F, 1.0F);
        float weatherFactor = Mth.m_14036_(1.0F - pressure * 0.16F - burst * 0.14F - questionLayer * 0.48F - accent * 0.24F, 0.14F, 1.0F);
        float blocksFactor = Mth.m_14036_(1.0F - pressure * 0.08F - burst * 0.10F - questionLayer * 0.22F - accent * 0.16F, 0.42F, 1.0F);

        applyCategoryDuck(minecraft, SoundSource.AMBIENT, ambientFactor);
        applyCategoryDuck(minecraft, SoundSource.WEATHER, weatherFactor);
        applyCategoryDuck(minecraft, SoundSource.BLOCKS, blocksFactor);
    }

    private static AudioMixState readMixState(Minecraft minecraft) {
        boolean mobActive = false;
        boolean question = false;
        boolean hundred = false;
        float pressure = 0.0F;
        LazyOptional<IMobPlayerData> optional = minecraft.f_91074_.getCapability(MobCapabilities.MOB_PLAYER_DATA);
        if (optional.isPresent()) {
            // Single-element arrays carry values out of the lambda, which can only capture
            // effectively final locals.
            boolean[] activeRef = new boolean[]{false};
            boolean[] questionRef = new boolean[]{false};
            boolean[] hundredRef = new boolean[]{false};
            float[] pressureRef = new float[]{0.0F};
            optional.ifPresent(data -> {
                activeRef[0] = data.isMobActive();
                questionRef[0] = data.getMode() == MobPowerMode.QUESTION;
                hundredRef[0] = data.getMode() == MobPowerMode.HUNDRED;
                if (data.getMode() == MobPowerMode.QUESTION) {
                    pressureRef[0] = 1.0F;
                } else if (data.getMode() == MobPowerMode.HUNDRED) {
                    pressureRef[0] = 0.92F;
                } else {
                    // Percent maps linearly from 4..100, capped at 0.86: 52 gives (52 - 4) / 96 =
                    // 0.5, anything at or below 4 gives 0, and 100 would give 1.0 but is capped
                    // below HUNDRED's 0.92.
                    pressureRef[0] = Mth.m_14036_((data.getPercent() - 4.0F) / 96.0F, 0.0F, 0.86F);
                }
            });
            mobActive = activeRef[0];
            question = questionRef[0];
            hundred = hundredRef[0];
            pressure = pressureRef[0];
        }

        // The overlay's current pressure can raise, never lower, the value derived from the player
        // data.
        pressure = Math.max(pressure, MobPresenceOverlay.getCurrentPressure(0.0F));
        return new AudioMixState(
                mobActive,
                question,
                hundred,
                pressure,
                MobTransformationOverlay.getHundredBurstStrength(0.0F),
                MobTransformationOverlay.getQuestionLayerStrength(0.0F),
                MobCinematicEffects.getAudioAccent(0.0F)
        );
    }

    private static float getLoopVolume(MobAudioCue cue, float pressure, float burst, float questionLayer, float accent, boolean question) {
        return switch (cue) {
            case QUESTION_PRIMARY_LOOP -> 0.60F + questionLayer * 0.28F + accent * 0.06F;
            case QUESTION_REALITY_BEND_LOOP -> 0.18F + questionLayer * 0.18F + accent * 0.05F;
            case DEBRIS_ORBIT_LOOP -> {
                // In HUNDRED mode with pressure 0.92 and full burst this reaches 0.18 + 0.129 +
                // 0.20 = 0.509 and is clamped down to 0.42; the floor is 0.14.
                float value = 0.18F + pressure * 0.14F + burst * 0.20F + accent * 0.12F;
                if (question) {
                    value -= 0.02F;
                }
                yield Mth.m_14036_(value, 0.14F, 0.42F);
            }
            case PERCEPTUAL_DAMPEN_LOOP -> 0.12F + questionLayer * 0.14F + accent * 0.04F;
            default -> 0.25F;
        };
    }

    private static float getLoopPitch(MobAudioCue cue, float burst, float questionLayer, float accent, boolean question) {
        return switch (cue) {
            // Stays at 1.0 outside QUESTION mode; inside it, pitch is 0.92, falling to 0.90 at
            // full accent.
            case QUESTION_PRIMARY_LOOP -> question ? 0.92F - accent * 0.02F : 1.0F;
            case QUESTION_REALITY_BEND_LOOP -> 0.94F - questionLayer * 0.05F - accent * 0.02F;
            case DEBRIS_ORBIT_LOOP -> 0.98F - questionLayer * 0.03F + burst * 0.02F - accent * 0.02F;
            case PERCEPTUAL_DAMPEN_LOOP -> 0.92F - questionLayer * 0.04F - accent * 0.02F;
            default -> 1.0F;
        };
    }

    private static void applyCategoryDuck(Minecraft minecraft, SoundSource source, float factor) {
        // Base is read from the options on each call, so a slider change while ducked feeds into
        // the next update.
        float base = minecraft.f_91066_.m_92147_(source);
        float desired = Mth.m_14036_(base * factor, 0.0F, 1.0F);
        Float applied = APPLIED_CATEGORY_VOLUMES.get(source);
        // Changes of 0.01 or less are skipped, sparing the sound engine a volume update every tick
        // for tiny drifts.
        if (applied != null && Math.abs(applied - desired) <= 0.01F) {
            return;
        }
        minecraft.m_91106_().m_120358_(source, desired);
        APPLIED_CATEGORY_VOLUMES.put(source, desired);
    }

    private static void restoreCategoryVolumes(Minecraft minecraft) {
        // With no client instance there is nothing to reset, so only the record is cleared.
        if (minecraft == null) {
            APPLIED_CATEGORY_VOLUMES.clear();
            return;
        }
        for (SoundSource source : APPLIED_CATEGORY_VOLUMES.keySet()) {
            // Resets each touched category to its option volume, undoing the duck.
            minecraft.m_91106_().m_120358_(source, minecraft.f_91066_.m_92147_(source));
        }
        APPLIED_CATEGORY_VOLUMES.clear();
    }

    private static void toggleLoop(MobAudioCue cue, SoundEvent soundEvent, boolean active, float volume, float pitch) {
        if (!active) {
            MobLoopSound loop = ACTIVE_LOOPS.remove(cue);
            if (loop != null) {
                loop.stopLoop();
            }
            return;
        }

        MobLoopSound existing = ACTIVE_LOOPS.get(cue);
        // A live loop for this cue is kept as is; only a missing or stopped one is replaced, so
        // repeated activations never stack copies.
        if (existing != null && !existing.m_7801_()) {
            return;
        }

        MobLoopSound loop = new MobLoopSound(soundEvent, volume, pitch);
        ACTIVE_LOOPS.put(cue, loop);
        Minecraft.m_91087_().m_91106_().m_120367_(loop);
    }

    private static void playOneShot(SoundEvent soundEvent, float volume, float pitch) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }
        // Arguments go in as pitch then volume, the reverse of this method's parameter order.
        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(soundEvent, pitch, volume));
    }

    private static void stopAll() {
        // Stops every loop and forgets them, so the next activation of any cue starts a fresh
        // sound.
        for (MobLoopSound loop : ACTIVE_LOOPS.values()) {
            if (loop != null) {
                loop.stopLoop();
            }
        }
        ACTIVE_LOOPS.clear();
    }

    private record AudioMixState(
            boolean mobActive,
            boolean question,
            boolean hundred,
            float pressure,
            float hundredBurst,
            float questionLayer,
            float cinematicAccent
    ) {
    }

    /**
     * Looping sound with no start delay and no distance falloff, kept at the player's position,
     * whose volume and pitch ease toward targets set by the mix pass. It plays in the PLAYERS
     * category, so the category ducking leaves it untouched.
     */
    private static final class MobLoopSound extends AbstractTickableSoundInstance {
        private final float baseVolume;
        private final float basePitch;
        private float targetVolume;
        private float targetPitch;

        private MobLoopSound(SoundEvent soundEvent, float volume, float pitch) {
            super(soundEvent, SoundSource.PLAYERS, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.baseVolume = volume;
            this.basePitch = pitch;
            this.targetVolume = volume;
            this.targetPitch = pitch;
            this.f_119573_ = volume;
            this.f_119574_ = pitch;
            this.f_119582_ = false;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void m_7788_() {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
                stopLoop();
                return;
            }

            this.f_119575_ = minecraft.f_91074_.m_20185_();
            this.f_119576_ = minecraft.f_91074_.m_20186_();
            this.f_119577_ = minecraft.f_91074_.m_20189_();
            // Each tick closes 12% of the remaining gap, so a target jump from 0.28 to 0.42 moves
            // the volume 0.0168 on the first tick.
            this.f_119573_ = Mth.m_14179_(0.12F, this.f_119573_, this.targetVolume);
            this.f_119574_ = Mth.m_14179_(0.12F, this.f_119574_, this.targetPitch);
        }

        private void setTarget(float volume, float pitch) {
            // The volume ceiling is at least 1.0: a base of 0.28 allows up to 1.0, a base of 0.68
            // up to 1.08.
            this.targetVolume = Mth.m_14036_(volume, 0.0F, Math.max(1.0F, this.baseVolume + 0.4F));
            // Pitch may range from 0.22 below to 0.12 above its base, so the debris loop at 0.98
            // stays within 0.76..1.10.
            this.targetPitch = Mth.m_14036_(pitch, this.basePitch - 0.22F, this.basePitch + 0.12F);
        }

        private void stopLoop() {
            this.m_119609_();
        }
    }
}
