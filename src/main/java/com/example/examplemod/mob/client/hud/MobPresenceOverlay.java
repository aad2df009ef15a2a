/*
 * Draws a dark edge vignette, an optional centre strip, scrolling horizontal bands, a vertical
 * seam and a horizontal flash line while the player's mob capability is active. At the end of each
 * client tick, onClientTick reads the capability, and updateState moves a shared static pressure
 * toward a target taken from mode and percent, starting a short countdown pulse when a mode is
 * entered or the percent changes bracket. render runs per frame with a partial tick and only reads
 * that static state. When the player, level or capability is missing, reset clears everything and
 * render draws nothing.
 */
package com.example.examplemod.mob.client.hud;

import com.example.examplemod.client.gui.ClientScreenOverlayGuard;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.client.fx.MobCinematicEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobPresenceOverlay {
    /**
     * Set only when updateState sees an active mob with a target above 0.01; render and
     * getCurrentPressure bail out while it is false.
     */
    private static boolean active;
    private static boolean questionMode;
    private static boolean hundredMode;
    /**
     * While false, the next accepted update snaps pressure to its target and starts no pulse, so
     * activation itself never flashes.
     */
    private static boolean initialized;
    /**
     * Percent from the previous accepted tick, compared by bracket to detect threshold crossings.
     */
    private static int lastPercent;
    /**
     * Counts down once per tick; its ratio to pulseTotalTicks gives the fading pulse strength.
     */
    private static int pulseTicksLeft;
    private static int pulseTotalTicks;
    /**
     * Pressure at the previous and current tick, kept as a pair so frames can be blended between
     * ticks.
     */
    private static float previousPressure;
    private static float pressure;

    private MobPresenceOverlay() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so state advances exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            reset();
            return;
        }
        // Decremented before updateState, so a pulse started this tick keeps its full count until
        // the next tick.
        if (pulseTicksLeft > 0) {
            pulseTicksLeft--;
        }
        // Snapshot taken before updateState moves pressure, giving the start point for the frame
        // blend.
        previousPressure = pressure;
        LazyOptional<IMobPlayerData> optional = minecraft.f_91074_.getCapability(MobCapabilities.MOB_PLAYER_DATA);
        if (!optional.isPresent()) {
            reset();
            return;
        }
        optional.ifPresent(MobPresenceOverlay::updateState);
    }

    public static float getCurrentPressure(float partialTick) {
        if (!active) {
            return 0F;
        }
        return Mth.m_14179_(partialTick, previousPressure, pressure);
    }


    public static float getEventPulseStrength(float partialTick) {
        if (pulseTicksLeft <= 0 || pulseTotalTicks <= 0) {
            return 0F;
        }
        // Example: a 12-tick pulse with 11 ticks left at partialTick 0.5 gives (11 - 0.5) / 12 =
        // 0.875, falling smoothly toward 0 as the counter runs out.
        return Mth.m_14036_((float) (pulseTicksLeft - partialTick) / Math.max(1F, (float) pulseTotalTicks), 0F, 1F);
    }

    public static void render(GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        if (ClientScreenOverlayGuard.suppressScreenOverlays()) {
            return;
        }
        if (!active) {
            return;
        }

        float strength = getCurrentPressure(partialTick);
        float cinematicShock = MobCinematicEffects.getOverlayShock(partialTick);
        // Skips all drawing when both pressure and cinematic shock are negligible.
        if (strength <= 0.02F && cinematicShock <= 0.01F) {
            return;
        }

        float pulse = getEventPulseStrength(partialTick);
        float motionPulse = 0.5F + 0.5F * Mth.m_14031_((Minecraft.m_91087_().f_91074_ == null ? 0F : Minecraft.m_91087_().f_91074_.f_19797_) * (questionMode ? 0.08F : 0.14F));
        float phasePulse = MobCinematicEffects.getQuestionPhasePulse(partialTick);
        // Example: strength 0.5, pulse 0.4 and no shock give 0.5 + 0.14 = 0.64.
        float composite = Mth.m_14036_(strength + pulse * 0.35F + cinematicShock * 0.28F, 0F, 1F);
        // With composite 0.64 on a 720-pixel-high screen, the edge fraction is 0.06 + 0.0448 =
        // 0.1048, or about 75 pixels, before the bounds 18 and 102 apply.
        int edgeSize = Mth.m_14045_((int) (Math.min(screenWidth, screenHeight) * (0.06F + composite * 0.07F + cinematicShock * 0.03F)), 18, 102);
        int edgeAlpha = getEdgeAlpha(composite, pulse, motionPulse, cinematicShock);
        int bandAlpha = getBandAlpha(composite, pulse, phasePulse, cinematicShock);

        // The alpha goes into the top byte and is ORed with a 24-bit tint; the tint getters return
        // RGB only.
        int edgeColor = (edgeAlpha << 24) | getEdgeTint();
        // Top, bottom, left and right strips; the corners are covered by two strips each.
        guiGraphics.m_280509_(0, 0, screenWidth, edgeSize, edgeColor);
        guiGraphics.m_280509_(0, screenHeight - edgeSize, screenWidth, screenHeight, edgeColor);
        guiGraphics.m_280509_(0, 0, edgeSize, screenHeight, edgeColor);
        guiGraphics.m_280509_(screenWidth - edgeSize, 0, screenWidth, screenHeight, edgeColor);

        int centerAlpha = getCenterAlpha(composite, pulse, cinematicShock);
        if (centerAlpha > 0) {
            // The centre strip is about one ninth of the screen height, at least 10 pixels, and
            // vertically centred.
            int centerHeight = Math.max(10, screenHeight / 9);
            int centerTop = (screenHeight - centerHeight) / 2;
            guiGraphics.m_280509_(0, centerTop, screenWidth, centerTop + centerHeight, (centerAlpha << 24) | getCenterTint());
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int tick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        int bandCount = questionMode ? 4 + Mth.m_14143_(phasePulse * 3F) : hundredMode ? 6 : 2 + Mth.m_14143_(composite * 4F);
        // Horizontal bands scrolling down the screen, wrapping slightly beyond its edges
        for (int i = 0; i < bandCount; i++) {
            int height = questionMode ? 5 + (i % 2) * 2 : 3 + (i % 3) * 2;
            int speed = questionMode ? 2 : hundredMode ? 7 : 4;
            // floorMod keeps the value in 0..screenHeight+29, so after subtracting 15 the band
            // runs from 15 above the top to 14 below the bottom; i * 37 staggers the bands.
            // Example: height 480, tick 100, speed 4, i = 1 gives (400 + 37) mod 510 - 15 = 422.
            int offset = Math.floorMod(tick * speed + i * 37, screenHeight + 30) - 15;
            // Each later band is 2 alpha units fainter, but never below 2.
            int color = (Math.max(2, bandAlpha - i * 2) << 24) | getBandTint();
            guiGraphics.m_280509_(0, offset, screenWidth, Math.min(screenHeight, offset + height), color);
        }

        int seamAlpha = Mth.m_14045_((int)((4 + cinematicShock * 18 + phasePulse * 10) * (questionMode ? 1.4F : hundredMode ? 1.2F : 1F)), 0, 52);
        if (seamAlpha > 0) {
            int seamX = screenWidth / 2;
            guiGraphics.m_280509_(seamX - 1, 0, seamX + 1, screenHeight, (seamAlpha << 24) | (questionMode ? 0x121A27 : 0x0F1A24));
        }

        // In hundred mode the flash line is always drawn, with at least 12 alpha from the
        // hundredMode term.
        if (pulse > 0.02F || hundredMode || cinematicShock > 0.04F) {
            int pulseAlpha = Mth.m_14045_((int)(pulse * 42 + (hundredMode ? 12 : 0) + cinematicShock * 22), 0, 72);
            int lineY = screenHeight / 2;
            guiGraphics.m_280509_(0, lineY - 1, screenWidth, lineY + 1, (pulseAlpha << 24) | 0xD9E5FF);
        }
    }

    private static void updateState(IMobPlayerData data) {
        MobPowerMode mode = data.getMode();
        boolean nextQuestionMode = mode == MobPowerMode.QUESTION;
        boolean nextHundredMode = mode == MobPowerMode.HUNDRED;
        int rawPercent = data.getPercent();
        float target = getTargetPressure(data);
        boolean nextActive = data.isMobActive() && target > 0.01F;

        if (!nextActive) {
            reset();
            return;
        }

        if (!initialized) {
            active = true;
            questionMode = nextQuestionMode;
            hundredMode = nextHundredMode;
            initialized = true;
            lastPercent = rawPercent;
            pressure = target;
            previousPressure = target;
            return;
        }

        // Brackets are 20 wide (0, 20, 40, 60, 80), so a pulse fires only when a boundary is
        // crossed, in either direction.
        int oldBracket = getBracketFloor(lastPercent);
        int newBracket = getBracketFloor(rawPercent);

        // Entering question mode wins with 18 ticks, then entering hundred mode with 14; leaving a
        // mode starts no pulse. Otherwise a bracket change outside question mode pulses longer for
        // higher brackets, e.g. 58 to 63 gives 10 ticks.
        if (!questionMode && nextQuestionMode) {
            startPulse(18);
        } else if (!hundredMode && nextHundredMode) {
            startPulse(14);
        } else if (!nextQuestionMode && oldBracket != newBracket) {
            startPulse(newBracket >= 80 ? 12 : newBracket >= 60 ? 10 : newBracket >= 40 ? 8 : 6);
        }

        active = true;
        questionMode = nextQuestionMode;
        hundredMode = nextHundredMode;
        lastPercent = rawPercent;

        float delta = Math.abs(target - pressure);
        // Pressure closes 16% of the gap per tick when it is 0.20 or more away and 10% otherwise;
        // question mode always uses 10%.
        float lerp = questionMode ? 0.10F : delta >= 0.20F ? 0.16F : 0.10F;
        pressure = Mth.m_14179_(lerp, pressure, target);
        // Snapping within 0.01 lets pressure settle exactly on the target instead of approaching
        // it forever.
        if (Math.abs(target - pressure) <= 0.01F) {
            pressure = target;
        }
    }

    /**
     * Percent 100 maps to 80, and any negative percent maps to 0.
     */
    private static int getBracketFloor(int percent) {
        if (percent >= 80) {
            return 80;
        }
        if (percent >= 60) {
            return 60;
        }
        if (percent >= 40) {
            return 40;
        }
        if (percent >= 20) {
            return 20;
        }
        return 0;
    }

    private static void startPulse(int durationTicks) {
        // The minimum of 1 keeps the divisor in getEventPulseStrength nonzero.
        pulseTotalTicks = Math.max(1, durationTicks);
        pulseTicksLeft = pulseTotalTicks;
    }

    private static int getEdgeAlpha(float composite, float pulse, float motionPulse, float cinematicShock) {
        if (questionMode) {
            // Question mode caps its alpha through ClientScreenOverlayGuard; the other modes use
            // fixed bounds of 104 and 82.
            return ClientScreenOverlayGuard.capAlpha((int)(48 + composite * 38 + pulse * 14 + cinematicShock * 18));
        }
        if (hundredMode) {
            return Mth.m_14045_((int)(18 + composite * 44 + motionPulse * 8 + pulse * 18 + cinematicShock * 16), 0, 104);
        }
        return Mth.m_14045_((int)(6 + composite * 34 + pulse * 12 + cinematicShock * 14), 0, 82);
    }

    private static int getBandAlpha(float composite, float pulse, float phasePulse, float cinematicShock) {
        if (questionMode) {
            return Mth.m_14045_((int)(7 + composite * 14 + phasePulse * 12 + cinematicShock * 8), 0, 34);
        }
        if (hundredMode) {
            return Mth.m_14045_((int)(6 + composite * 18 + pulse * 10 + cinematicShock * 8), 0, 40);
        }
        return Mth.m_14045_((int)(3 + composite * 10 + pulse * 6 + cinematicShock * 6), 0, 26);
    }

    private static int getCenterAlpha(float composite, float pulse, float cinematicShock) {
        if (questionMode) {
            return Mth.m_14045_((int)(10 + composite * 18 + cinematicShock * 12), 0, 40);
        }
        // In the normal mode the centre strip appears only at composite 0.60 or shock 0.18 or
        // above.
        if (!hundredMode && !(composite >= 0.60F) && !(cinematicShock >= 0.18F)) {
            return 0;
        }
        return Mth.m_14045_((int)(composite * 14 + pulse * 18 + cinematicShock * 16), 0, 38);
    }

    private static int getEdgeTint() {
        if (questionMode) {
            return 0x070A12;
        }
        if (hundredMode) {
            return 0x131A25;
        }
        return 0x0A1019;
    }

    private static int getBandTint() {
        if (questionMode) {
            return 0x0B1018;
        }
        if (hundredMode) {
            return 0x182333;
        }
        return 0x0A0E16;
    }

    private static int getCenterTint() {
        if (questionMode) {
            return 0x0A111B;
        }
        if (hundredMode) {
            return 0x1D2735;
        }
        return 0x0E141E;
    }

    private static float getTargetPressure(IMobPlayerData data) {
        if (!data.isMobActive()) {
            return 0F;
        }
        // In the normal mode, percent maps linearly from 4 to 100 with an upper bound of 0.86,
        // e.g. percent 52 gives 48 / 96 = 0.5; percent 4 or below gives a base of 0.
        float base = data.getMode() == MobPowerMode.QUESTION
            ? 1F
            : data.getMode() == MobPowerMode.HUNDRED
                ? 0.92F
                : Mth.m_14036_((data.getPercent() - 4F) / 96F, 0F, 0.86F);
        // The quality preset's profile rescales the base, and updateState keeps the overlay off if
        // the result is 0.01 or less.
        return data.getQualityPreset().profile().scaleOverlay(base);
    }

    private static void reset() {
        active = false;
        questionMode = false;
        hundredMode = false;
        // Clearing initialized makes the next activation snap to its target again.
        initialized = false;
        lastPercent = 0;
        pulseTicksLeft = 0;
        pulseTotalTicks = 0;
        previousPressure = 0F;
        pressure = 0F;
    }
}
