/*
 * Adds a per-frame camera sway on the client while the mob data from the capability is active, or
 * while a cinematic shock is still fading. onCameraAngles checks game state and whether the
 * capability is present, then hands off to applyCameraPressure. That method samples pressure and
 * pulse values from MobPresenceOverlay, MobTransformationOverlay and MobCinematicEffects at one
 * shared partialTick. It picks one of two offset formulas: a drifting one for QUESTION mode or a
 * strong question layer, and a strain-and-shiver one otherwise. The cinematic kicks from
 * MobCinematicEffects are added on top and the result is written back to the event.
 */
package com.example.examplemod.mob.client.fx;

import com.example.examplemod.client.cutscene.ClientLookLock;
import com.example.examplemod.client.cutscene.CutsceneManager;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.client.hud.MobPresenceOverlay;
import com.example.examplemod.mob.client.hud.MobTransformationOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MobCameraEffects {
    private MobCameraEffects() {
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is applied while f_91074_ or f_91073_ is null, or while ClientLookLock or
        // CutsceneManager hold the camera, so their angles stay untouched.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || ClientLookLock.isEnabled() || CutsceneManager.isActive()) {
            return;
        }

        LazyOptional<IMobPlayerData> optional = minecraft.f_91074_.getCapability(MobCapabilities.MOB_PLAYER_DATA);
        if (!optional.isPresent()) {
            return;
        }

        optional.ifPresent(data -> applyCameraPressure(event, minecraft, data));
    }

    private static void applyCameraPressure(ViewportEvent.ComputeCameraAngles event, Minecraft minecraft, IMobPlayerData data) {
        float partialTick = (float) event.getPartialTick();
        // An inactive mob still sways the camera while the cinematic overlay shock from an earlier
        // event is above 0.01, so a triggered effect fades out instead of cutting off.
        if (!data.isMobActive() && MobCinematicEffects.getOverlayShock(partialTick) <= 0.01F) {
            return;
        }

        // QUESTION gives 1.0 and HUNDRED gives 0.92. Other modes pass (percent - 4) / 96 to
        // Mth.m_14036_ with 0 and 0.86; at 50 percent that is 46 / 96, about 0.48.
        float basePressure = data.getMode() == MobPowerMode.QUESTION
                ? 1.0F
                : data.getMode() == MobPowerMode.HUNDRED
                ? 0.92F
                : Mth.m_14036_((data.getPercent() - 4.0F) / 96.0F, 0.0F, 0.86F);
        float pressure = Math.max(basePressure, MobPresenceOverlay.getCurrentPressure(partialTick));
        float burst = MobTransformationOverlay.getHundredBurstStrength(partialTick);
        float questionLayer = MobTransformationOverlay.getQuestionLayerStrength(partialTick);
        float presencePulse = MobPresenceOverlay.getEventPulseStrength(partialTick);
        float cinematicShock = MobCinematicEffects.getOverlayShock(partialTick);
        float cinematicYaw = MobCinematicEffects.getCameraYawKick(partialTick);
        float cinematicPitch = MobCinematicEffects.getCameraPitchKick(partialTick);
        float cinematicRoll = MobCinematicEffects.getCameraRollKick(partialTick);

        // When every input is at or below its small threshold, the event is left as it was, roll
        // included.
        if (pressure <= 0.03F
                && burst <= 0.01F
                && questionLayer <= 0.01F
                && presencePulse <= 0.01F
                && cinematicShock <= 0.01F
                && Math.abs(cinematicYaw) <= 0.002F
                && Math.abs(cinematicPitch) <= 0.002F
                && Math.abs(cinematicRoll) <= 0.002F) {
            return;
        }

        // Adding partialTick to the f_19797_ counter gives a time that moves between ticks, so the
        // offsets change every frame instead of once per tick.
        float timeTicks = minecraft.f_91074_.f_19797_ + partialTick;
        // Squaring makes low pressure barely move the camera: 0.48 becomes about 0.23, while 1.0
        // stays 1.0.
        float intensity = pressure * pressure;
        float yawOffset;
        float pitchOffset;
        float rollOffset;

        if (data.getMode() == MobPowerMode.QUESTION || questionLayer > 0.20F) {
            float phasePulse = MobCinematicEffects.getQuestionPhasePulse(partialTick);
            MobCinematicEffects.QuestionPhaseView phaseView = MobCinematicEffects.getQuestionPhaseView();
            // Each phase sets an instability value that speeds up the yaw and pitch terms and adds
            // extra pitch and roll terms; NONE adds nothing.
            float instability = switch (phaseView) {
                case NONE -> 0.0F;
                case PRESSURE -> 0.03F;
                case EXTRACTION_SURGE -> 0.08F;
                case CATASTROPHIC_CONTROL -> 0.16F;
                case AFTERMATH -> 0.05F;
            };
            yawOffset = Mth.m_14031_(timeTicks * (0.045F + instability * 0.18F)) * (0.04F + questionLayer * 0.08F + phasePulse * 0.06F)
                    + Mth.m_14089_(timeTicks * 0.018F) * 0.03F;
            pitchOffset = Mth.m_14089_(timeTicks * (0.033F + instability * 0.08F) + 1.2F) * (0.03F + questionLayer * 0.05F)
                    + Mth.m_14031_(timeTicks * 0.11F) * instability * 0.10F;
            rollOffset = Mth.m_14031_(timeTicks * 0.017F) * (0.06F + questionLayer * 0.14F + phasePulse * 0.10F)
                    + Mth.m_14089_(timeTicks * 0.031F) * instability * 0.18F;
        } else {
            float strainWave = Mth.m_14031_(timeTicks * (0.16F + intensity * 0.10F));
            // Shivers mix three sources with their own weights: burst 0.5, presence pulse 0.2 and
            // shock 0.3 give 0.5 + 0.09 + 0.18 = 0.77, which scales the faster terms below.
            float shivers = burst + presencePulse * 0.45F + cinematicShock * 0.60F;
            yawOffset = strainWave * (0.02F + intensity * 0.10F) + Mth.m_14089_(timeTicks * 0.33F) * shivers * 0.10F;
            pitchOffset = Mth.m_14089_(timeTicks * (0.12F + intensity * 0.08F) + 0.8F) * (0.02F + intensity * 0.08F)
                    + Mth.m_14031_(timeTicks * 0.67F) * shivers * 0.06F;
            rollOffset = Mth.m_14031_(timeTicks * 0.09F + 0.9F) * (0.01F + intensity * 0.05F)
                    + Mth.m_14031_(timeTicks * 0.74F) * shivers * 0.08F;
        }
        event.setYaw(event.getYaw() + yawOffset + cinematicYaw);
        event.setPitch(event.getPitch() + pitchOffset + cinematicPitch);
        // Yaw and pitch are added to the event's values, but roll is set outright to the computed
        // offset plus the cinematic roll kick.
        event.setRoll(rollOffset + cinematicRoll);
    }
}
