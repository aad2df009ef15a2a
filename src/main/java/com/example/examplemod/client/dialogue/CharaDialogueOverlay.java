/*
 * Holds one dialogue line in static fields and reveals it a character at a time. show() loads a
 * line, resets the counters and picks random fade lengths; in action-bar mode it posts the text
 * there once and draws nothing. onClientTick advances age at the end of each client tick and
 * clears the line once age reaches durationTicks. onRenderOverlay runs after the chat panel is
 * drawn, works out the visible prefix from age, plays beeps for newly revealed characters, and
 * draws either a title card or fading ambient or verdict text.
 */
package com.example.examplemod.client.dialogue;

import com.example.examplemod.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Typewriter-style dialogue overlay.
 * Modes are passed as a number:
 *   1: shown once as the action bar message, nothing drawn here
 *   2: centered title card with backdrop
 *   4: ambient text at the bottom left, no beeps (also the fallback for out-of-range modes)
 *   5: verdict text with a red side bar
 * Any other mode in range is drawn as ambient text with beeps.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CharaDialogueOverlay {

    private CharaDialogueOverlay() {}

    private static final int MODE_ACTION_BAR = 1;
    private static final int MODE_TITLE = 2;
    private static final int MODE_COMBAT = 4;
    private static final int MODE_VERDICT = 5;

    /**
     * Empty text is treated as "nothing to draw" by the render path, alongside durationTicks being
     * 0.
     */
    private static String text = "";

    private static int ticksPerChar = 1;
    private static int durationTicks = 0;
    /**
     * Ticks since show(); it drives the reveal count, the fades and expiry, and only show() resets
     * it.
     */
    private static int age = 0;

    private static int mode = MODE_COMBAT;
    /**
     * Revealed character count at the last beep check, so each new count is handled once even
     * though rendering runs every frame.
     */
    private static int lastCharCount = 0;
    private static boolean verdictTickPlayed = false;

    private static int fadeInTicks = 4;
    private static int fadeOutTicks = 12;

    /**
     * Shared across lines, so the verdict sound is rate-limited between lines, not just within
     * one.
     */
    private static long lastVerdictTickNano = 0L;

    private static final RandomSource RNG = RandomSource.m_216327_();

    public static void show(String incomingText, int incomingTicksPerChar, int incomingDurationTicks, int incomingMode) {
        // A new line is dropped while the current one has not reached its fade-out window,
        // measured with the current line's fadeOutTicks. For example, with durationTicks 100 and
        // fadeOutTicks 12, calls before age 88 are ignored.
        boolean stillVisible = durationTicks > 0 && age < durationTicks - fadeOutTicks;
        if (stillVisible) {
            return;
        }

        text = incomingText == null ? "" : incomingText;

        // Both are clamped to at least 1: ticksPerChar is a divisor during render, and a
        // durationTicks of 0 would mark the overlay as inactive.
        ticksPerChar = Math.max(1, incomingTicksPerChar);
        durationTicks = Math.max(1, incomingDurationTicks);

        age = 0;
        mode = clampMode(incomingMode);
        lastCharCount = 0;
        // Resetting this flag lets each new line play its verdict sound again, subject to the
        // shared cooldown.
        verdictTickPlayed = false;

        // The fade lengths are randomized per line around the bases 3 and 10.
        fadeInTicks = 3 + RNG.m_188503_(3);
        fadeOutTicks = 10 + RNG.m_188503_(5);

        Minecraft mc = Minecraft.m_91087_();
        if (mode == MODE_ACTION_BAR && mc.f_91074_ != null) {
            mc.f_91065_.m_93063_(Component.m_237113_(text), false);
        }
    }

    /**
     * Negative modes and modes above 5 fall back to 4, which is ambient text without beeps. Modes
     * 0 and 3 pass through unchanged and render as ambient text with beeps.
     */
    private static int clampMode(int incomingMode) {
        if (incomingMode < 0) {
            return MODE_COMBAT;
        }
        if (incomingMode > MODE_VERDICT) {
            return MODE_COMBAT;
        }
        return incomingMode;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (durationTicks <= 0) {
            return;
        }

        age++;

        // Setting durationTicks to 0 both hides the overlay and lets show() accept a new line at
        // once.
        if (age >= durationTicks) {
            durationTicks = 0;
            text = "";
            lastCharCount = 0;
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // The overlay draws only on the chat panel's post event, so it renders once per frame,
        // just after chat.
        if (!VanillaGuiOverlay.CHAT_PANEL.id().equals(event.getOverlay().id())) {
            return;
        }
        if (durationTicks <= 0 || text.isEmpty()) {
            return;
        }
        // An action-bar line still counts as active for durationTicks, so it blocks show() but is
        // never drawn here.
        if (mode == MODE_ACTION_BAR) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }

        // The count is age divided by ticksPerChar, capped at the text length. For example, with
        // ticksPerChar 2 and age 7, 3 characters show; ages 0 and 1 show none and return early.
        int chars = Math.min(text.length(), age / ticksPerChar);
        if (chars <= 0) {
            return;
        }

        String shown = text.substring(0, chars);

        playBeepIfNeeded(mc, shown, chars);

        GuiGraphics gui = event.getGuiGraphics();
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();

        // Only mode 2 gets the title card; modes 0, 3, 4 and 5 all use the ambient layout.
        if (mode == MODE_TITLE) {
            renderTitleCard(gui, mc, shown, w, h);
        } else {
            renderAmbient(gui, mc, shown, w, h);
        }
    }

    /**
     * The title card sits 34 px below screen centre with no fade applied. Its box width is the
     * font measure of the shown text plus 42, capped at the window width minus 40. It draws a
     * translucent dark backdrop from y-10 to y+18, a 2 px red strip along the top, and the text
     * centred in the box.
     */
    private static void renderTitleCard(GuiGraphics gui, Minecraft mc, String shown, int w, int h) {
        int y = (h / 2) + 34;
        int boxW = Math.min(w - 40, mc.f_91062_.m_92895_(shown) + 42);
        int x0 = (w - boxW) / 2;

        gui.m_280509_(x0, y - 10, x0 + boxW, y + 18, 0x78000000);
        gui.m_280509_(x0, y - 10, x0 + boxW, y - 8, 0xFFFF2020);
        gui.m_280614_(mc.f_91062_, Component.m_237113_(shown), x0 + (boxW - mc.f_91062_.m_92895_(shown)) / 2, y, 0xFFFFFFFF,
                false);
    }

    private static void renderAmbient(GuiGraphics gui, Minecraft mc, String shown, int w, int h) {
        float alpha = computeAlpha();
        // Near-zero alpha is skipped outright instead of drawing invisible text.
        if (alpha <= 0.01F) {
            return;
        }

        boolean verdict = mode == MODE_VERDICT;

        int textColor;
        // Verdict text can reach full opacity, while other ambient text tops out at 178 of 255. At
        // alpha 0.5 the verdict text gets 127 and ambient text gets 89.
        if (verdict) {
            playVerdictTickOnce(mc);
            int rgb = 0xFFD0D0;
            int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
            textColor = (a << 24) | rgb;
        } else {
            int a = Mth.m_14045_((int) (alpha * 178.0F), 0, 255);
            textColor = (a << 24) | 0xE6E6E6;
        }

        int x = 12;
        int y = h - 36;
        // The shadow is black with alpha scaled by 140, drawn 1 px down and right before the text
        // itself.
        int shadowColor = Mth.m_14045_((int) (alpha * 140.0F), 0, 255) << 24;

        gui.m_280614_(mc.f_91062_, Component.m_237113_(shown), x + 1, y + 1, shadowColor, false);
        gui.m_280614_(mc.f_91062_, Component.m_237113_(shown), x, y, textColor, false);

        if (verdict) {
            // The bar is 2 px wide and sits 3 to 5 px left of the text.
            int barAlpha = Mth.m_14045_((int) (alpha * 220.0F), 0, 255);
            int barColor = (barAlpha << 24) | 0xFF2020;
            // bar spans one font line (9 px)
            gui.m_280509_(x - 5, y - 1, x - 3, y + 9, barColor);
        }
    }

    /**
     * Alpha ramps up linearly over fadeInTicks, then down over the last fadeOutTicks. With
     * fadeInTicks 4 and age 2 it is 0.5. With durationTicks 100, fadeOutTicks 12 and age 94, tail
     * is 6, so it is also 0.5. Between the two ramps it is 1.
     */
    private static float computeAlpha() {
        if (age < fadeInTicks) {
            return (float) age / (float) fadeInTicks;
        }
        int tail = durationTicks - age;
        if (tail < fadeOutTicks) {
            return Math.max(0.0F, (float) tail / (float) fadeOutTicks);
        }
        return 1.0F;
    }

    private static void playBeepIfNeeded(Minecraft mc, String shown, int chars) {
        // Render runs every frame, so this guard limits beeps to frames where the revealed count
        // actually grew.
        if (chars <= lastCharCount) {
            return;
        }

        // Mode 4 only records progress and stays silent.
        if (mode == MODE_COMBAT) {
            lastCharCount = chars;
            return;
        }

        // Only the newest character is checked, so several characters revealed in one frame
        // produce a single beep at most. Whitespace, periods, commas and quote marks stay silent.
        char c = shown.charAt(chars - 1);
        if (!Character.isWhitespace(c) && c != '.' && c != ',' && c != '\'' && c != '"') {
            float pitch = 0.76F + (RNG.m_188501_() * 0.12F);
            float volume = 0.42F;
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.TALK_BEEP.get(), pitch, volume));
        }

        lastCharCount = chars;
    }

    /**
     * Plays at most once per line through verdictTickPlayed, and at most once per 60 seconds
     * across lines through lastVerdictTickNano.
     */
    private static void playVerdictTickOnce(Minecraft mc) {
        if (verdictTickPlayed) {
            return;
        }
        // The flag is set before the cooldown check, so a line whose sound is suppressed by the
        // cooldown never plays it later.
        verdictTickPlayed = true;

        long now = System.nanoTime();
        if (now - lastVerdictTickNano < 60_000_000_000L) {
            return;
        }
        lastVerdictTickNano = now;

        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.TALK_BEEP.get(), 0.55F, 0.20F));
    }
}
