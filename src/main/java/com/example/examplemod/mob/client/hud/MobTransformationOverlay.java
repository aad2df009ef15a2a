/*
 * Draws client-side full-screen overlays for two timed effects: a bright "100%" burst, and a dark
 * "???%" question layer with an optional entry animation. Callers start effects with
 * startHundredBurst or startQuestionFx and end the question layer with stopQuestionFx. The static
 * counters are shared state: onClientTick counts them down once per tick, and render reads them
 * each frame. Each strength is remaining ticks minus the partial tick, divided by total ticks, so
 * it fades from 1 to 0 smoothly between ticks. All drawing is skipped while
 * ClientScreenOverlayGuard suppresses overlays, and intensities are scaled by the player's quality
 * preset.
 */
package com.example.examplemod.mob.client.hud;

import com.example.examplemod.client.gui.ClientScreenOverlayGuard;
import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.client.fx.MobCinematicEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobTransformationOverlay {
    private static final float BIG_SCALE = 4.0F;
    private static final float HUNDRED_FLASH_ALPHA = 0.75F;
    private static final float QUESTION_DARK_ALPHA = 0.74F;

    /**
     * Burst countdown and its starting length. The total is the denominator that turns remaining
     * ticks into a 0–1 strength.
     */
    private static int hundredBurstTicksLeft;
    private static int hundredBurstTotalTicks;
    private static int questionEntryTicksLeft;
    private static int questionEntryTotalTicks;
    /**
     * The question layer stays on while this is true, even after the entry countdown reaches zero,
     * until stopQuestionFx or reset clears it.
     */
    private static boolean questionActive;

    private MobTransformationOverlay() {
    }

    /**
     * Duration is clamped to at least 1, so zero or negative input still gives a one-tick burst.
     * Calling again restarts any burst already running.
     */
    public static void startHundredBurst(int durationTicks) {
        hundredBurstTotalTicks = Math.max(1, durationTicks);
        hundredBurstTicksLeft = hundredBurstTotalTicks;
    }

    /**
     * With entryTicks of zero or less, only the layer is switched on. An entry countdown already
     * running keeps its remaining ticks.
     */
    public static void startQuestionFx(int entryTicks) {
        questionActive = true;
        if (entryTicks > 0) {
            questionEntryTotalTicks = entryTicks;
            questionEntryTicksLeft = entryTicks;
        }
    }

    /**
     * Also clears the question phase held in MobCinematicEffects, so its pulse and phase view
     * start fresh next time.
     */
    public static void stopQuestionFx() {
        questionActive = false;
        questionEntryTicksLeft = 0;
        questionEntryTotalTicks = 0;
        MobCinematicEffects.clearQuestionPhase();
    }

    public static float getHundredBurstStrength(float partialTick) {
        return getNormalizedStrength(hundredBurstTicksLeft, hundredBurstTotalTicks, partialTick);
    }

    public static float getQuestionEntryStrength(float partialTick) {
        return getNormalizedStrength(questionEntryTicksLeft, questionEntryTotalTicks, partialTick);
    }

    /**
     * While active, an entry of 0 gives 0.84 and any entry above about 0.47 reaches the clamp at
     * 1. When not active, the value is entry scaled by 0.7.
     */
    public static float getQuestionLayerStrength(float partialTick) {
        float entry = getQuestionEntryStrength(partialTick);
        if (questionActive) {
            return Mth.m_14036_(0.84F + entry * 0.34F, 0.0F, 1.0F);
        }
        return entry * 0.7F;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each counter drops once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // If either of these client fields is null, all effect state is cleared so nothing resumes
        // later.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            reset();
            return;
        }

        if (hundredBurstTicksLeft > 0) {
            hundredBurstTicksLeft--;
        }
        if (questionEntryTicksLeft > 0) {
            questionEntryTicksLeft--;
        }
    }

    public static void render(GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        if (ClientScreenOverlayGuard.suppressScreenOverlays()) {
            return;
        }

        // Returns early when no effect is live, which skips the capability lookup in
        // resolveOverlayScale.
        if (hundredBurstTicksLeft <= 0 && !questionActive && questionEntryTicksLeft <= 0) {
            return;
        }

        float overlayScale = resolveOverlayScale();

        // Draw order matters because later fills cover earlier ones: question layer first, then
        // the burst, then the entry text on top.
        if (questionActive || questionEntryTicksLeft > 0) {
            renderQuestionLayer(guiGraphics, screenWidth, screenHeight, partialTick, overlayScale);
        }

        if (hundredBurstTicksLeft > 0) {
            renderHundredBurst(guiGraphics, screenWidth, screenHeight, partialTick, overlayScale);
        }

        if (questionEntryTicksLeft > 0) {
            renderQuestionEntry(guiGraphics, screenWidth, screenHeight, partialTick, overlayScale);
        }
    }

    private static void renderHundredBurst(
            GuiGraphics guiGraphics,
            int screenWidth,
            int screenHeight,
            float partialTick,
            float overlayScale) {
        Minecraft minecraft = Minecraft.m_91087_();
        float burst = getHundredBurstStrength(partialTick);
        // Progress runs opposite to burst, from 0 at the start to 1 at the end.
        float progress = 1.0F - burst;
        float cinematicShock = MobCinematicEffects.getOverlayShock(partialTick);

        // Example at scale 1: burst 1 gives alpha 0.75, about 191/255. Burst 0 gives 0.15, about
        // 38, before capAlpha limits it.
        float flashAlpha = HUNDRED_FLASH_ALPHA * (0.2F + 0.8F * burst) * overlayScale;
        int flashColor = (ClientScreenOverlayGuard.capAlpha((int) (flashAlpha * 255.0F)) << 24) | 0xF8FAFF;
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, flashColor);

        // Border thickness is one eighth of the shorter screen side, plus up to 18 pixels from
        // burst and 12 from shock. On a 854x480 screen at full burst with no shock, that is 60 +
        // 18 = 78.
        int edgeSize = Math.min(screenWidth, screenHeight) / 8 + Mth.m_14143_(burst * 18.0F)
                + Mth.m_14143_(cinematicShock * 12.0F);
        int edgeAlpha = ClientScreenOverlayGuard.capAlpha((int) ((26 + Mth.m_14143_(burst * 58.0F)
                + Mth.m_14143_(cinematicShock * 18.0F)) * overlayScale));
        int edgeColor = (edgeAlpha << 24) | 0x18212F;
        // The four strips overlap at the corners, so the corners get twice the tint.
        guiGraphics.m_280509_(0, 0, screenWidth, edgeSize, edgeColor);
        guiGraphics.m_280509_(0, screenHeight - edgeSize, screenWidth, screenHeight, edgeColor);
        guiGraphics.m_280509_(0, 0, edgeSize, screenHeight, edgeColor);
        guiGraphics.m_280509_(screenWidth - edgeSize, 0, screenWidth, screenHeight, edgeColor);

        // 随 tick 移动的水平扫描带。
        int tick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        // Four to seven bands, with more while the burst is strong.
        int bandCount = 4 + Mth.m_14143_(burst * 3.0F);
        for (int bandIndex = 0; bandIndex < bandCount; bandIndex++) {
            // Band heights cycle through 5, 8 and 11 pixels.
            int bandHeight = 5 + (bandIndex % 3) * 3;
            int bandAlpha = Mth.m_14045_((int) ((8 + Mth.m_14143_(burst * 24.0F - bandIndex * 2.0F)
                    + Mth.m_14143_(cinematicShock * 10.0F)) * overlayScale), 0, 64);
            // floorMod keeps each band's top between -18 and screenHeight + 17, so bands slide in
            // above the screen and out below it. Bands start 47 pixels apart and move 11 pixels
            // per tick.
            int offset = Math.floorMod(tick * 11 + bandIndex * 47, screenHeight + 36) - 18;
            guiGraphics.m_280509_(0, offset, screenWidth, Math.min(screenHeight, offset + bandHeight), (bandAlpha << 24) | 0xE0EBFF);
        }

        // 文本背后的中心暗带。
        int centerAlpha = Mth.m_14045_((int) ((16 + Mth.m_14143_((1.0F - progress) * 38.0F)
                + Mth.m_14143_(cinematicShock * 16.0F)) * overlayScale), 0, 84);
        // Band height is at least 12 pixels, centred vertically.
        int centerHeight = Math.max(12, screenHeight / 10);
        int centerTop = (screenHeight - centerHeight) / 2;
        guiGraphics.m_280509_(0, centerTop, screenWidth, centerTop + centerHeight, (centerAlpha << 24) | 0x131C2A);

        // Text scale runs from 4.0 up to 4.35 at full burst, nudged slightly by the quality scale.
        float textScale = BIG_SCALE + burst * 0.35F + (overlayScale - 1.0F) * 0.1F;
        renderCenteredText(guiGraphics, "100%", screenWidth, screenHeight, textScale, 0xFFF7FAFF, 0x88000000, burst * 1.4F);
    }

    private static void renderQuestionEntry(
            GuiGraphics guiGraphics,
            int screenWidth,
            int screenHeight,
            float partialTick,
            float overlayScale) {
        float entry = getQuestionEntryStrength(partialTick);
        float questionPhasePulse = MobCinematicEffects.getQuestionPhasePulse(partialTick);

        // The wash alpha is limited to 90. At scale 1, 0.94 × 255 × entry passes 90 once entry
        // exceeds about 0.38, so most of the entry stays at the cap.
        int wash = (Mth.m_14045_((int) (0.94F * entry * overlayScale * 255.0F), 0, 90) << 24) | 0x010102;
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, wash);

        // Only top and bottom bars are drawn here, each at least 18 pixels tall.
        int edgeInset = Math.max(18, Math.min(screenWidth, screenHeight) / 11);
        int edgeAlpha = ClientScreenOverlayGuard.capAlpha((int) ((38 + Mth.m_14143_(entry * 52.0F)
                + Mth.m_14143_(questionPhasePulse * 14.0F)) * overlayScale));
        int edgeColor = (edgeAlpha << 24) | 0x050506;
        guiGraphics.m_280509_(0, 0, screenWidth, edgeInset, edgeColor);
        guiGraphics.m_280509_(0, screenHeight - edgeInset, screenWidth, screenHeight, edgeColor);

        float textScale = BIG_SCALE + entry * 0.22F + (overlayScale - 1.0F) * 0.08F;
        renderCenteredText(guiGraphics, "???%", screenWidth, screenHeight, textScale, 0xFFF2F2F4, 0xCC000000, entry * 0.35F);
    }

    private static void renderQuestionLayer(
            GuiGraphics guiGraphics,
            int screenWidth,
            int screenHeight,
            float partialTick,
            float overlayScale) {
        Minecraft minecraft = Minecraft.m_91087_();
        float layerStrength = getQuestionLayerStrength(partialTick);
        float phasePulse = MobCinematicEffects.getQuestionPhasePulse(partialTick);
        MobCinematicEffects.QuestionPhaseView phaseView = MobCinematicEffects.getQuestionPhaseView();

        // Each phase view picks its own near-black tints. Any view not listed falls to the
        // default.
        int darkRgb = switch (phaseView) {
            case EXTRACTION_SURGE -> 0x0A0A0B;
            case CATASTROPHIC_CONTROL -> 0x010102;
            case AFTERMATH -> 0x080809;
            default -> 0x050506;
        };
        int ringRgb = switch (phaseView) {
            case EXTRACTION_SURGE -> 0x121214;
            case CATASTROPHIC_CONTROL -> 0x0D0D10;
            case AFTERMATH -> 0x101012;
            default -> 0x0D0D0F;
        };
        int bandRgb = switch (phaseView) {
            case EXTRACTION_SURGE -> 0x19191C;
            case CATASTROPHIC_CONTROL -> 0x131316;
            case AFTERMATH -> 0x161618;
            default -> 0x111113;
        };

        // At scale 1 the base term alone gives 0.74 × 255 ≈ 188, so the alpha sits at the cap of
        // 90. Only a quality scale below about 0.48 brings it under the cap.
        int alpha = Mth.m_14045_((int) ((QUESTION_DARK_ALPHA + layerStrength * 0.16F + phasePulse * 0.12F)
                * overlayScale * 255.0F), 0, 90);
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, (alpha << 24) | darkRgb);

        // Outermost ring width is at least 26 pixels or a sixth of the shorter side.
        int maxInset = Math.max(26, Math.min(screenWidth, screenHeight) / 6);
        int ringCount = switch (phaseView) {
            case EXTRACTION_SURGE -> 5;
            case CATASTROPHIC_CONTROL -> 6;
            case AFTERMATH -> 4;
            default -> 5;
        };
        for (int ringIndex = 0; ringIndex < ringCount; ringIndex++) {
            // Insets step evenly. For example, maxInset 80 with 5 rings gives 16, 32, 48, 64 and
            // 80. Every ring covers the screen edge, so the edge gets the most stacked tint.
            int inset = maxInset * (ringIndex + 1) / ringCount;
            int ringAlpha = Mth.m_14045_((int) ((14 + ringIndex * 6 + Mth.m_14143_(layerStrength * 14.0F)
                    + Mth.m_14143_(phasePulse * 16.0F)) * overlayScale), 0, 82);
            int color = (ringAlpha << 24) | ringRgb;
            guiGraphics.m_280509_(0, 0, screenWidth, inset, color);
            guiGraphics.m_280509_(0, screenHeight - inset, screenWidth, screenHeight, color);
            // Side strips skip the rows already covered by the top and bottom strips, so a single
            // ring never doubles its own corners.
            guiGraphics.m_280509_(0, inset, inset, screenHeight - inset, color);
            guiGraphics.m_280509_(screenWidth - inset, inset, screenWidth, screenHeight - inset, color);
        }

        int tick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        int bandCount = switch (phaseView) {
            case EXTRACTION_SURGE -> 8;
            case CATASTROPHIC_CONTROL -> 10;
            case AFTERMATH -> 5;
            default -> 6;
        };
        int bandSpeed = switch (phaseView) {
            case EXTRACTION_SURGE -> 7;
            case CATASTROPHIC_CONTROL -> 10;
            case AFTERMATH -> 3;
            default -> 4;
        };
        for (int bandIndex = 0; bandIndex < bandCount; bandIndex++) {
            // The wrap length is screenHeight + 72, giving offsets from -36 to screenHeight + 35.
            // Bands are 61 pixels apart, and their speed depends on the phase.
            int offset = Math.floorMod(tick * bandSpeed + bandIndex * 61, screenHeight + 72) - 36;
            // Height is 7 or 11 pixels. During CATASTROPHIC_CONTROL, every third band gets 3 more.
            int bandHeight = 7 + (bandIndex % 2) * 4
                    + (phaseView == MobCinematicEffects.QuestionPhaseView.CATASTROPHIC_CONTROL && bandIndex % 3 == 0 ? 3 : 0);
            int bandAlpha = Mth.m_14045_((int) ((16 + bandIndex * 4 + Mth.m_14143_(layerStrength * 10.0F)
                    + Mth.m_14143_(phasePulse * 12.0F)) * overlayScale), 0, 60);
            guiGraphics.m_280509_(0, offset, screenWidth, Math.min(screenHeight, offset + bandHeight), (bandAlpha << 24) | bandRgb);
        }

        int seamAlpha = Mth.m_14045_((int) ((14 + Mth.m_14143_(layerStrength * 16.0F)
                + Mth.m_14143_(phasePulse * 14.0F)) * overlayScale), 0, 64);
        // A 2-pixel vertical seam down the centre. CATASTROPHIC_CONTROL adds a horizontal one at
        // half alpha.
        int seamX = screenWidth / 2;
        guiGraphics.m_280509_(seamX - 1, 0, seamX + 1, screenHeight, (seamAlpha << 24) | 0x1B1B1D);
        if (phaseView == MobCinematicEffects.QuestionPhaseView.CATASTROPHIC_CONTROL) {
            int seamY = screenHeight / 2;
            guiGraphics.m_280509_(0, seamY - 1, screenWidth, seamY + 1, ((seamAlpha / 2) << 24) | 0x1B1B1D);
        }
    }

    /**
     * Coordinates are divided by scale because drawing happens inside the scaled pose. Example:
     * text 24 wide at scale 4 on an 854-wide screen gives x = (854 − 96) / 2 / 4 = 189.5. The top
     * sits at 35% of screen height.
     */
    private static void renderCenteredText(
            GuiGraphics guiGraphics,
            String text,
            int screenWidth,
            int screenHeight,
            float scale,
            int color,
            int shadowColor,
            float jitterScale) {
        Minecraft minecraft = Minecraft.m_91087_();
        int tick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        int textWidth = minecraft.f_91062_.m_92895_(text);
        float scaledWidth = textWidth * scale;
        float x = (screenWidth - scaledWidth) * 0.5F / scale;
        float y = screenHeight * 0.35F / scale;

        // Jitter oscillates with the integer tick, so it steps once per tick rather than per
        // frame. Vertical amplitude is 65% of horizontal, and a jitterScale of 0 holds the text
        // still.
        float xJitter = Mth.m_14031_(tick * 0.9F + 0.6F) * jitterScale;
        float yJitter = Mth.m_14089_(tick * 0.7F + 1.2F) * jitterScale * 0.65F;

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // The shadow is drawn first, one scaled unit right and down, then the text on top. The
        // pose push must be paired with the pop that follows.
        guiGraphics.m_280056_(minecraft.f_91062_, text, (int) (x + xJitter) + 1, (int) (y + yJitter) + 1, shadowColor, false);
        guiGraphics.m_280056_(minecraft.f_91062_, text, (int) (x + xJitter), (int) (y + yJitter), color, false);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Returns 1 when there is no player or the capability is absent.
     */
    private static float resolveOverlayScale() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return 1.0F;
        }

        return minecraft.f_91074_.getCapability(MobCapabilities.MOB_PLAYER_DATA)
                .resolve()
                .map(data -> data.getQualityPreset().profile().scaleOverlay(1.0F))
                .orElse(1.0F);
    }

    /**
     * Example: 10 ticks left of 20 with a partial tick of 0.5 gives 9.5 / 20 = 0.475. No ticks
     * left returns 0.
     */
    private static float getNormalizedStrength(int ticksLeft, int totalTicks, float partialTick) {
        if (ticksLeft <= 0 || totalTicks <= 0) {
            return 0.0F;
        }
        return Mth.m_14036_((ticksLeft - partialTick) / Math.max(1.0F, totalTicks), 0.0F, 1.0F);
    }

    /**
     * Clears both effects and the cinematic question phase, matching what stopQuestionFx clears
     * plus the burst.
     */
    private static void reset() {
        hundredBurstTicksLeft = 0;
        hundredBurstTotalTicks = 0;
        questionEntryTicksLeft = 0;
        questionEntryTotalTicks = 0;
        questionActive = false;
        MobCinematicEffects.clearQuestionPhase();
    }
}
