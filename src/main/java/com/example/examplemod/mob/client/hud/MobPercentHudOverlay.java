/*
 * Draws a percent readout at the top of the HUD from the player's mob capability. onClientTick
 * runs once per tick and, through updateState, copies mode, percent and quality preset into static
 * fields, eases displayPercent toward the synced percent and starts a timed pulse when the
 * threshold floor or mode changes. render runs every frame from the registered overlay. It reads
 * only that static state, plus pulse strengths from the presence, transformation and cinematic
 * classes, to draw the band, number, bracket label, progress marker and an optional terrain-charge
 * readout. reset restores defaults whenever the player, level or capability is missing.
 */
package com.example.examplemod.mob.client.hud;

import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.client.fx.MobCinematicEffects;
import com.example.examplemod.mob.client.input.MobAbilityKeyTick;
import com.example.examplemod.mob.quality.MobQualityPreset;
import com.example.examplemod.mob.server.MobPercentageSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobPercentHudOverlay {
    /**
     * When the remaining gap to the target is 15 points or more, FAST_LERP is the easing factor,
     * otherwise BASE_LERP. SNAP_EPSILON is the gap at or under which the shown value is set to the
     * target exactly.
     */
    private static final float BASE_LERP = 0.18F;
    private static final float FAST_LERP = 0.36F;
    private static final float SNAP_EPSILON = 0.05F;
    private static final int TOP_MARGIN = 18;

    /**
     * These fields are written by updateState and reset on the tick and read by render each frame.
     * When initialized is false, the next visible update snaps displayPercent to the target
     * instead of easing it.
     */
    private static boolean visible;
    private static boolean questionMode;
    private static boolean hundredMode;
    private static boolean initialized;
    private static int syncedPercent;
    private static int lastThreshold;
    /**
     * pulseTicksLeft counts down once per tick from pulseTotalTicks, and getPulseStrength turns
     * their ratio into a 0..1 strength.
     */
    private static int pulseTicksLeft;
    private static int pulseTotalTicks;
    private static MobPowerMode lastMode = MobPowerMode.NORMAL;
    private static MobQualityPreset qualityPreset = MobQualityPreset.MEDIUM;
    /**
     * previousDisplayPercent holds the value from the start of the tick, so render can interpolate
     * between it and displayPercent using partialTick.
     */
    private static float previousDisplayPercent;
    private static float displayPercent;

    private MobPercentHudOverlay() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the state advances once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // With no player or level everything is cleared, so a stale value never shows after
        // rejoining, and the next visible update snaps again.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            reset();
            return;
        }

        if (pulseTicksLeft > 0) {
            pulseTicksLeft--;
        }

        // This is copied before updateState moves displayPercent, so render's interpolation spans
        // exactly one tick of easing. In question mode both values stay equal.
        previousDisplayPercent = displayPercent;
        LazyOptional<IMobPlayerData> cap = mc.f_91074_.getCapability(MobCapabilities.MOB_PLAYER_DATA);
        if (!cap.isPresent()) {
            reset();
            return;
        }

        cap.ifPresent(MobPercentHudOverlay::updateState);
    }

    public static void render(GuiGraphics guiGraphics, float partialTick, int screenWidth) {
        if (!visible) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }

        // Math.max keeps a negative interpolated value from being shown. Question mode hides the
        // number behind a fixed string.
        String text = questionMode
                ? "???%"
                : Math.max(0, Math.round(Mth.m_14179_(partialTick, previousDisplayPercent, displayPercent))) + "%";
        float pulse = getPulseStrength(partialTick);
        float eventPulse = MobPresenceOverlay.getEventPulseStrength(partialTick);
        float hundredBurst = MobTransformationOverlay.getHundredBurstStrength(partialTick);
        float questionLayer = MobTransformationOverlay.getQuestionLayerStrength(partialTick);
        float cinematicShock = MobCinematicEffects.getHudShock(partialTick);
        float overlayScale = qualityPreset.profile().scaleOverlay(1.0F);
        // The weighted sum is bounded by the 0 and 1 arguments. For example, a full threshold
        // pulse alone gives 0.55.
        float emphasis = Mth.m_14036_(pulse * 0.55F + eventPulse * 0.35F + hundredBurst * 0.7F + questionLayer * 0.4F + cinematicShock * 0.55F, 0.0F, 1.0F);
        // Worked example: percent 50 in normal mode gives base 2.18, overlayScale 1.0 gives factor
        // 0.94, and emphasis 0 gives scale 2.0492. Full emphasis adds another 8%.
        float scale = getBaseScale() * (0.94F + ((overlayScale - 1.0F) * 0.18F)) * (1.0F + emphasis * 0.08F);
        int textWidth = mc.f_91062_.m_92895_(text);
        String bracketLabel = getBracketLabel();
        int bracketWidth = mc.f_91062_.m_92895_(bracketLabel);
        // The band is the scaled text width plus 56, but at least 108. For example, a text width
        // of 20 at scale 2 gives 96, so the band is 108.
        int bandWidth = Math.max(108, Mth.m_14167_(textWidth * scale + 56.0F));
        int bandHeight = questionMode ? 28 : 26;
        int bandX = (screenWidth - bandWidth) / 2;
        int bandY = TOP_MARGIN + (questionMode ? 8 : 4);

        guiGraphics.m_280509_(bandX, bandY, bandX + bandWidth, bandY + bandHeight, argb(getBandAlpha(emphasis), getBandColor()));

        int sideInset = 10;
        // Each side line fills the space between the 10-pixel inset and the scaled text, with at
        // least 10 pixels.
        int lineWidth = Math.max(10, (bandWidth - Mth.m_14167_(textWidth * scale) - 24) / 2);
        int lineY = bandY + bandHeight / 2 - 2;
        int lineAlpha = getLineAlpha(emphasis);
        if (lineWidth > 6) {
            guiGraphics.m_280509_(bandX + sideInset, lineY - 1, bandX + sideInset + lineWidth, lineY + 1, argb(lineAlpha, getLineColor()));
            guiGraphics.m_280509_(bandX + bandWidth - sideInset - lineWidth, lineY - 1, bandX + bandWidth - sideInset, lineY + 1, argb(lineAlpha, getLineColor()));
        }

        // The x position is divided by scale because the text is drawn inside the scaled pose. For
        // example, screen width 400, text width 20 and scale 2 give 90, which lands at 180 on
        // screen and centres the 40-pixel-wide text.
        float x = (screenWidth - textWidth * scale) * 0.5F / scale;
        float y = questionMode ? 11.5F : 10.0F;
        int tick = mc.f_91074_.f_19797_;
        float jitterX = getXJitter(tick, emphasis);
        float jitterY = getYJitter(tick, emphasis);

        // Only the number and its shadow are drawn inside this scaled pose block. The bracket
        // label and marker below use unscaled screen coordinates taken from the band.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // The shadow is drawn first, offset by one pixel, so the main text overlays it.
        guiGraphics.m_280056_(mc.f_91062_, text, (int) (x + jitterX) + 1, (int) (y + jitterY) + 1, argb(getShadowAlpha(emphasis), 0x000000), false);
        guiGraphics.m_280056_(mc.f_91062_, text, (int) (x + jitterX), (int) (y + jitterY), getTextColor(), false);
        guiGraphics.m_280168_().m_85849_();

        // Alpha is 128 plus up to 60 from emphasis, passed with bounds 120 and 220.
        int bracketColor = argb(Mth.m_14045_(128 + Mth.m_14143_(emphasis * 60.0F), 120, 220), getBracketColor());
        guiGraphics.m_280056_(mc.f_91062_, bracketLabel, bandX + (bandWidth - bracketWidth) / 2, bandY + bandHeight - 9, bracketColor, false);

        // The marker is skipped in question mode because the percent is hidden. Its fill is
        // proportional: for a marker width of 80 and percent 25, filled is 20.
        if (!questionMode) {
            int markerWidth = Math.max(40, bandWidth - 28);
            int markerX = bandX + (bandWidth - markerWidth) / 2;
            int markerY = bandY + bandHeight - 3;
            guiGraphics.m_280509_(markerX, markerY, markerX + markerWidth, markerY + 1, argb(70, 0x304153));
            int filled = Mth.m_14045_(Math.round(markerWidth * (syncedPercent / 100.0F)), 0, markerWidth);
            if (filled > 0) {
                guiGraphics.m_280509_(markerX, markerY, markerX + filled, markerY + 1, argb(180, getBracketColor()));
            }
        }

        renderChargeReadout(guiGraphics, mc, bandX, bandY, bandWidth, bandHeight, emphasis);
    }

    private static void updateState(IMobPlayerData data) {
        // While hidden, initialized and the pulse are cleared, so the next activation snaps to the
        // current percent without a pulse.
        visible = data.isMobActive();
        questionMode = data.getMode() == MobPowerMode.QUESTION;
        hundredMode = data.getMode() == MobPowerMode.HUNDRED;
        qualityPreset = data.getQualityPreset();
        if (!visible) {
            initialized = false;
            pulseTicksLeft = 0;
            pulseTotalTicks = 0;
            lastMode = MobPowerMode.NORMAL;
            return;
        }

        // syncedPercent only updates while visible, and the label, colour, scale and marker all
        // read it.
        syncedPercent = data.getPercent();

        int threshold = MobPercentageSystem.getThresholdFloor(data.getPercent(), data.getMode());
        // On the first visible update, the display snaps to the percent and the threshold and mode
        // are recorded, so no pulse fires on activation.
        if (!initialized) {
            displayPercent = data.getPercent();
            previousDisplayPercent = displayPercent;
            initialized = true;
            lastThreshold = threshold;
            lastMode = data.getMode();
            return;
        }

        // Pulse length depends on what changed. For example, in normal mode a floor change to 60
        // gives 10 ticks, any change into question mode gives 18, and a floor under 40 gives 6.
        if (threshold != lastThreshold || data.getMode() != lastMode) {
            startPulse(
                    data.getMode() == MobPowerMode.QUESTION ? 18 :
                            data.getMode() == MobPowerMode.HUNDRED ? 14 :
                                    threshold >= 80 ? 12 : threshold >= 60 ? 10 : threshold >= 40 ? 8 : 6
            );
            lastThreshold = threshold;
            lastMode = data.getMode();
        }

        // Question mode returns before easing, so displayPercent freezes at its last value.
        if (questionMode) {
            return;
        }

        float target = data.getPercent();
        float delta = Math.abs(target - displayPercent);
        // For example, with display 20 and target 60 the gap is 40, so FAST_LERP (0.36) is used.
        // Near the target, BASE_LERP (0.18) slows the approach until the snap check applies.
        float lerp = delta >= 15.0F ? FAST_LERP : BASE_LERP;
        displayPercent = Mth.m_14179_(lerp, displayPercent, target);
        if (Math.abs(target - displayPercent) <= SNAP_EPSILON) {
            displayPercent = target;
        }
    }

    private static void renderChargeReadout(
            GuiGraphics guiGraphics,
            Minecraft mc,
            int bandX,
            int bandY,
            int bandWidth,
            int bandHeight,
            float emphasis
    ) {
        // Nothing is drawn unless a terrain lift is being charged.
        if (!MobAbilityKeyTick.isChargingTerrainLift()) {
            return;
        }

        float progress = MobAbilityKeyTick.getTerrainChargeProgress();
        int stage = MobAbilityKeyTick.getTerrainChargeStage();
        String label = getChargeLabel(stage);
        int labelWidth = mc.f_91062_.m_92895_(label);
        // Worked example: a label width of 150 gives readoutWidth 170 and barWidth 154, and a
        // progress of 0.5 fills 77 pixels.
        int readoutWidth = Math.max(108, labelWidth + 20);
        int readoutX = bandX + (bandWidth - readoutWidth) / 2;
        int readoutY = bandY + bandHeight + 4;
        // Alpha is 70 plus a preset-scaled term and up to 18 from emphasis, passed with bounds 44
        // and 116.
        int alpha = Mth.m_14045_(70 + Mth.m_14143_((qualityPreset.profile().scaleOverlay(0.55F) * 26.0F) + emphasis * 18.0F), 44, 116);
        int barWidth = Math.max(44, readoutWidth - 16);
        int fillWidth = Mth.m_14045_(Math.round(barWidth * progress), 0, barWidth);

        // The readout sits 4 pixels below the band, is 14 pixels tall, and is centred on the band.
        guiGraphics.m_280509_(readoutX, readoutY, readoutX + readoutWidth, readoutY + 14, argb(alpha, questionMode ? 0x0B121A : 0x0D1620));
        guiGraphics.m_280056_(mc.f_91062_, label, readoutX + (readoutWidth - labelWidth) / 2, readoutY + 3, argb(210, questionMode ? 0xDCE7F8 : 0xD8E8FF), false);

        int barX = readoutX + 8;
        int barY = readoutY + 12;
        guiGraphics.m_280509_(barX, barY, barX + barWidth, barY + 2, argb(76, 0x243547));
        if (fillWidth > 0) {
            // Stage 3 or higher gets the brightest fill and stage 2 the middle one. Every other
            // stage, including 0, gets the dimmest.
            guiGraphics.m_280509_(barX, barY, barX + fillWidth, barY + 2, argb(178, stage >= 3 ? 0xEAF3FF : stage == 2 ? 0xB7D9FF : 0x84B8EE));
        }
    }

    /**
     * Any stage other than 1, 2 or 3, including 0 and negative values, gets the default label.
     */
    private static String getChargeLabel(int stage) {
        return switch (stage) {
            case 1 -> "TERRAIN FRACTURE BUILDING";
            case 2 -> "WIDE EXTRACTION PRESSURE";
            case 3 -> "MAJOR LANDMASS TEAR";
            default -> "LIFT PRESSURE BUILDING";
        };
    }

    /**
     * Question and hundred modes are checked before the percent tiers and override them. For
     * example, percent 45 in normal mode gives PRESSURE BUILD.
     */
    private static String getBracketLabel() {
        if (questionMode) {
            return "REALITY OVERRIDDEN";
        }
        if (hundredMode) {
            return "100% RELEASE";
        }
        if (syncedPercent >= 80) {
            return "BREAKING POINT";
        }
        if (syncedPercent >= 60) {
            return "FIELD SURGE";
        }
        if (syncedPercent >= 40) {
            return "PRESSURE BUILD";
        }
        if (syncedPercent >= 20) {
            return "RISING STRAIN";
        }
        return "DORMANT STATIC";
    }

    private static int getBracketColor() {
        if (questionMode) {
            return 0xDCE7F8;
        }
        if (hundredMode) {
            return 0xEAF3FF;
        }
        if (syncedPercent >= 80) {
            return 0xDDEBFF;
        }
        if (syncedPercent >= 60) {
            return 0xC6DBFA;
        }
        if (syncedPercent >= 40) {
            return 0xB6CAE5;
        }
        if (syncedPercent >= 20) {
            return 0xA4B6CC;
        }
        return 0x8796AB;
    }

    /**
     * Scale uses coarser tiers than the label, at 40 and 80 only, so 60 to 79 shares 2.18 with 40
     * to 59.
     */
    private static float getBaseScale() {
        if (questionMode) {
            return 2.72F;
        }
        if (hundredMode) {
            return 2.58F;
        }
        if (syncedPercent >= 80) {
            return 2.36F;
        }
        if (syncedPercent >= 40) {
            return 2.18F;
        }
        return 2.04F;
    }

    /**
     * Unlike the other colour helpers, these values already carry a full alpha byte and are passed
     * to drawing directly, without argb.
     */
    private static int getTextColor() {
        if (questionMode) {
            return 0xFFE8EEF9;
        }
        if (hundredMode) {
            return 0xFFF7FAFF;
        }
        if (syncedPercent >= 80) {
            return 0xFFE6F0FF;
        }
        if (syncedPercent >= 40) {
            return 0xFFF0F5FF;
        }
        return 0xFFF4F7FF;
    }

    private static int getBandColor() {
        if (questionMode) {
            return 0x070C13;
        }
        if (hundredMode) {
            return 0x152131;
        }
        if (syncedPercent >= 80) {
            return 0x101926;
        }
        if (syncedPercent >= 40) {
            return 0x0E1721;
        }
        return 0x0A1119;
    }

    private static int getLineColor() {
        if (questionMode) {
            return 0x2E394A;
        }
        if (hundredMode) {
            return 0xD9ECFF;
        }
        if (syncedPercent >= 80) {
            return 0xBFD8F7;
        }
        return 0x879CB7;
    }

    /**
     * The floor is 18, and the cap is 92 in question mode and 78 otherwise, with emphasis adding
     * up to 24 before bounding.
     */
    private static int getBandAlpha(float emphasis) {
        float scaled = qualityPreset.profile().scaleOverlay(questionMode ? 0.72F : hundredMode ? 0.60F : 0.42F);
        return Mth.m_14045_((int) (40.0F * scaled + emphasis * 24.0F), 18, questionMode ? 92 : 78);
    }

    private static int getLineAlpha(float emphasis) {
        float scaled = qualityPreset.profile().scaleOverlay(questionMode ? 0.55F : hundredMode ? 0.68F : 0.40F);
        // Hundred mode allows brighter lines, up to 110 instead of 86.
        return Mth.m_14045_((int) (42.0F * scaled + emphasis * 28.0F), 18, hundredMode ? 110 : 86);
    }

    private static int getShadowAlpha(float emphasis) {
        // For example, full emphasis gives 110 + 64 = 174.
        return Mth.m_14045_(110 + Mth.m_14143_(emphasis * 64.0F), 110, 190);
    }

    /**
     * For example, with 10 of 10 ticks left and partialTick 0.5 the strength is 0.95, and it fades
     * to 0 as ticks run out.
     */
    private static float getPulseStrength(float partialTick) {
        if (pulseTicksLeft <= 0 || pulseTotalTicks <= 0) {
            return 0.0F;
        }
        return Mth.m_14036_((pulseTicksLeft - partialTick) / Math.max(1.0F, pulseTotalTicks), 0.0F, 1.0F);
    }

    /**
     * Jitter is derived from the player's tick count, so within a tick it is the same every frame.
     * It only applies in question mode, hundred mode or at 80 percent and above.
     */
    private static float getXJitter(int tick, float emphasis) {
        if (questionMode) {
            return Mth.m_14031_(tick * 0.08F + 0.4F) * 0.4F * (0.35F + emphasis);
        }
        if (hundredMode) {
            return Mth.m_14031_(tick * 0.72F + 0.9F) * (0.35F + emphasis * 0.65F);
        }
        if (syncedPercent >= 80) {
            return Mth.m_14031_(tick * 0.38F + 0.6F) * (0.12F + emphasis * 0.25F);
        }
        return 0.0F;
    }

    /**
     * Vertical jitter applies only in question and hundred modes.
     */
    private static float getYJitter(int tick, float emphasis) {
        if (questionMode) {
            return Mth.m_14089_(tick * 0.07F + 0.8F) * 0.25F * (0.35F + emphasis);
        }
        if (hundredMode) {
            return Mth.m_14089_(tick * 0.66F + 1.1F) * (0.22F + emphasis * 0.4F);
        }
        return 0.0F;
    }

    private static void startPulse(int durationTicks) {
        // Setting the total to at least 1 keeps it from being zero, because it is the divisor of
        // the strength ratio.
        pulseTotalTicks = Math.max(1, durationTicks);
        pulseTicksLeft = pulseTotalTicks;
    }

    private static int argb(int alpha, int rgb) {
        // Alpha goes into the top byte, and the mask drops any alpha byte already in rgb. For
        // example, argb(70, 0x304153) gives 0x46304153.
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    private static void reset() {
        visible = false;
        questionMode = false;
        hundredMode = false;
        initialized = false;
        syncedPercent = 0;
        lastThreshold = 0;
        pulseTicksLeft = 0;
        pulseTotalTicks = 0;
        // The preset returns to MEDIUM, matching the field's initial value, until the capability
        // supplies one again.
        qualityPreset = MobQualityPreset.MEDIUM;
        lastMode = MobPowerMode.NORMAL;
        previousDisplayPercent = 0.0F;
        displayPercent = 0.0F;
    }
}
