/*
 * Draws cinematic letterbox bars and a typewriter subtitle with a beep for each new character, all
 * over the rendered world. Callers start and stop each effect through static methods that set
 * shared static state. onClientTick counts that state down at the END phase and clears everything
 * whenever the level or player is null. onRenderLevelStage draws at the AFTER_LEVEL stage under a
 * temporary orthographic projection and restores the previous projection afterwards. Bar opacity
 * eases in and out, is capped by ClientScreenOverlayGuard, and drops to zero while that guard
 * suppresses screen overlays.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.registry.ModSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CinematicCutdownOverlay {
    private CinematicCutdownOverlay() {}

    // ---- Black bars state
    private static boolean barsActive = false;
    /**
     * Counts down from barsTotalTicks. computeAlpha uses the difference between the two as elapsed
     * time.
     */
    private static int barsTicksLeft = 0;
    private static int barsTotalTicks = 0;

    // ---- Subtitle state
    private static boolean subActive = false;
    private static String subText = "";
    /**
     * Kept at 1 or more so that typed() never divides by zero.
     */
    private static int subTicksPerChar = 1;
    private static int subTicksLeft = 0;
    private static int subTotalTicks = 0;
    /**
     * Counts up only while subTicksLeft is positive. Divided by subTicksPerChar, it gives the
     * number of characters revealed.
     */
    private static int subTickCounter = 0;

    // ---- Talk beep state
    private static int lastCharCount = 0;
    private static final RandomSource RNG = RandomSource.m_216327_();

    // ---- Tuning
    private static final int BAR_PIXELS_AT_1080P = 120; // ~11% top/bottom
    private static final int EASE_TICKS = 8;            // fade in/out
    private static final int SUB_COLOR = 0xE0FF2A2A;

    // Subtle plate behind the subtitle text
    private static final int PLATE_COLOR = 0x3C000000; // semi-dark behind text

    // =========================
    // API
    // =========================

    public static void startBars(int durationTicks) {
        barsActive = true;
        // A duration of zero or less becomes 1. Calling this again restarts the fade-in from zero.
        barsTotalTicks = Math.max(1, durationTicks);
        barsTicksLeft = barsTotalTicks;
    }

    public static void stopBars() {
        barsActive = false;
        barsTicksLeft = 0;
        barsTotalTicks = 0;
    }

    public static void startSubtitle(String text, int ticksPerChar, int durationTicks) {
        subActive = true;
        // Null becomes an empty string, which the render path skips entirely.
        subText = text == null ? "" : text;
        subTicksPerChar = Math.max(1, ticksPerChar);
        subTotalTicks = Math.max(1, durationTicks);
        subTicksLeft = subTotalTicks;

        subTickCounter = 0;

        // reset blip tracking
        lastCharCount = 0;
    }

    public static void stopSubtitle() {
        subActive = false;
        subText = "";
        subTicksPerChar = 1;
        subTicksLeft = 0;
        subTotalTicks = 0;
        subTickCounter = 0;

        // reset blip
        lastCharCount = 0;
    }

    private static void playBeepForNewChars(Minecraft mc, String shown) {
        int now = shown.length();
        // Only growth in length triggers a beep. If several characters appear in one frame, there
        // is one beep, based on the last of them.
        if (now <= lastCharCount) return;

        // play only when we just added a character
        char c = shown.charAt(now - 1);

        // Don't beep on spaces/punctuation
        if (c == ' ' || c == '.' || c == ',' || c == '!' || c == '?' || c == '\"' || c == '\'') {
            // Skipped characters still advance the count, so they are not checked again on the
            // next frame.
            lastCharCount = now;
            return;
        }

        // Slight pitch variety
        float pitch = 0.85f + (RNG.m_188501_() * 0.10f);
        float volume = 0.55f;

        mc.m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(ModSounds.TALK_BEEP.get(), pitch, volume)
        );

        lastCharCount = now;
    }

    // =========================
    // Tick (safe state cleanup)
    // =========================

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Counting only at the END phase makes each effect advance once per client tick.
        if (e.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        // With no level or player, both effects are cleared, so nothing carries over into the next
        // world.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stopBars();
            stopSubtitle();
            return;
        }

        if (barsActive) {
            if (barsTicksLeft > 0) barsTicksLeft--;
            // Once the count reaches zero, stopBars resets all bar state.
            if (barsTicksLeft <= 0) stopBars();
        }

        if (subActive) {
            if (subTicksLeft > 0) {
                subTicksLeft--;
                subTickCounter++;
            }
            if (subTicksLeft <= 0) stopSubtitle();
        }
    }

    // =========================
    // Render
    // =========================

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent e) {
        // Draws only at the AFTER_LEVEL stage, so the overlay goes on top of the finished world
        // render.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (!barsActive && !subActive) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        // getBarHeight is given the window's scaled height, not a fixed 1080.
        int barH = getBarHeight(h);

        // ---- Save state
        Matrix4f oldProj = RenderSystem.getProjectionMatrix();

        // Top and bottom are swapped so that y=0 is the top edge and y grows downward, matching
        // window pixel coordinates.
        Matrix4f ortho = new Matrix4f().setOrtho2D(0.0f, (float) w, (float) h, 0.0f);
        RenderSystem.setProjectionMatrix(ortho, VertexSorting.f_276633_);

        PoseStack pose = new PoseStack();
        Matrix4f mat = pose.m_85850_().m_252922_();

        // With depth testing and depth writes off, the quads and text are not hidden by world
        // geometry and do not write depth.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        // ---- Black bars
        boolean suppressScreenOverlays = ClientScreenOverlayGuard.suppressScreenOverlays();
        // Even when the bars are active, their opacity is zero while the guard suppresses screen
        // overlays, and the quads are not drawn.
        float barAlpha = (barsActive && !suppressScreenOverlays) ? computeAlpha(barsTotalTicks, barsTicksLeft) : 0f;
        // The cap holds full opacity at MAX_SCREEN_ALPHA. For example, barAlpha 1.0 gives 255,
        // which is capped to 60.
        int alpha = ClientScreenOverlayGuard.capAlpha((int)(barAlpha * 255.0f));
        // The RGB part is zero, so the bars are black with only the alpha varying.
        int barColor = (alpha << 24);

        if (barsActive && alpha > 0) {
            drawQuad(mat, 0, 0, w, barH, barColor);
            drawQuad(mat, 0, h - barH, w, h, barColor);
        }

        // ---- Centered subtitle (typewriter + beep)
        if (subActive && !subText.isEmpty()) {
            // Typewriter example: tick counter 7 at 3 ticks per character reveals 7/3 = 2
            // characters.
            String shown = typed(subText, subTickCounter, subTicksPerChar);

            // beep only as new chars appear
            playBeepForNewChars(mc, shown);

            Font font = mc.f_91062_;
            // The text is centred vertically inside the bottom bar band, even when the bars
            // themselves are not drawn.
            int y = (h - barH) + (barH / 2) - (font.f_92714_ / 2);

            int textW = font.m_92895_(shown);
            int padX = 10;
            int padY = 4;

            int x1 = (w / 2) - (textW / 2) - padX;
            int x2 = (w / 2) + (textW / 2) + padX;
            int y1 = y - padY;
            int y2 = y + font.f_92714_ + padY;

            // Only the plate is kept 8 pixels inside the window edges. The text keeps its centred
            // x, so long text can extend past the plate.
            if (x1 < 8) x1 = 8;
            if (x2 > w - 8) x2 = w - 8;

            // dark plate
            RenderSystem.setShader(GameRenderer::m_172811_);
            drawQuad(mat, x1, y1, x2, y2, PLATE_COLOR);

            // text
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            font.m_271703_(
                    shown,
                    (w / 2) - (textW / 2),
                    y,
                    SUB_COLOR,
                    false,
                    mat,
                    buffers,
                    Font.DisplayMode.NORMAL,
                    0,
                    0xF000F0
            );
            buffers.m_109911_();
        }

        // ---- Restore state
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();

        // The saved projection is restored so that rendering after this stage is unaffected.
        RenderSystem.setProjectionMatrix(oldProj, VertexSorting.f_276633_);
    }

    // =========================
    // Helpers
    // =========================

    private static int getBarHeight(int guiScaledHeight) {
        // The bar height is a fixed fraction, 120/1080, of the height, but never less than 40.
        // Height 1080 gives 120, while height 270 gives 30, which is raised to 40.
        return Math.max(40, (int)(guiScaledHeight * (BAR_PIXELS_AT_1080P / 1080.0)));
    }

    private static float computeAlpha(int total, int left) {
        if (total <= 0) return 0f;
        // elapsed counts up while left counts down, so each ramp is measured from its own end of
        // the effect.
        int elapsed = total - left;

        float in = clamp01(elapsed / (float) EASE_TICKS);
        float out = clamp01(left / (float) EASE_TICKS);

        // Taking the smaller ramp gives the fade. With total 40 and left 36, elapsed is 4, so in
        // is 0.5 and out is 1.0, giving 0.5. If total is under 16, the two ramps meet before
        // either reaches 1.
        return Math.min(in, out);
    }

    private static float clamp01(float v) {
        if (v < 0f) return 0f;
        if (v > 1f) return 1f;
        return v;
    }

    private static String typed(String full, int tickCounter, int ticksPerChar) {
        // The count is limited to the text length, so substring never goes out of range once the
        // whole subtitle is revealed.
        int chars = Math.min(full.length(), tickCounter / Math.max(1, ticksPerChar));
        return full.substring(0, chars);
    }

    private static void drawQuad(Matrix4f mat, int x1, int y1, int x2, int y2, int argb) {
        // Unpacks the packed ARGB into four floats in 0..1, alpha taken from the top byte.
        float a = ((argb >> 24) & 0xFF) / 255.0f;
        float r = ((argb >> 16) & 0xFF) / 255.0f;
        float g = ((argb >> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;

        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Vertices run bottom-left, bottom-right, top-right, top-left in the flipped screen space.
        bb.m_252986_(mat, x1, y2, 0).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, x2, y2, 0).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, x2, y1, 0).m_85950_(r, g, b, a).m_5752_();
        bb.m_252986_(mat, x1, y1, 0).m_85950_(r, g, b, a).m_5752_();

        t.m_85914_();
    }
}
