/*
 * Shows a two-line track popup in the top-left corner for a fixed time after show() is called.
 * show() stores the text and start time in static fields, and render() must then be called every
 * frame. Each frame it works out the popup's age from the wall clock, turns that age into a fade
 * alpha, a slide-in offset and a progress fraction, and draws a box, an outline, the two text
 * lines and a progress bar. The popup ends itself once isActive() finds that its age is past
 * durationMs.
 */
package com.example.examplemod.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Client-only "Now Playing" popup drawn as a simple GUI overlay.
 *
 * <p>Slides in from the left with a subtle fade.</p>
 */
public final class NowPlayingPopup {

    /**
     * Shared by show() and render(); a null title or artist draws an empty line, and a null artist
     * also drops the "by " prefix.
     */
    private static String title;
    private static String artist;

    private static long startMs;
    /**
     * Total lifetime in milliseconds, covering the fade-in, the hold and the fade-out.
     */
    private static long durationMs = 4500L;
    private static boolean active = false;

    private NowPlayingPopup() {}

    /**
     * Calling again while the popup is visible replaces the text and restarts the clock, so the
     * popup never queues.
     */
    public static void show(String trackTitle, String trackArtist) {
        title = trackTitle;
        artist = trackArtist;
        startMs = System.currentTimeMillis();
        active = true;
    }

    public static void setDurationMs(long ms) {
        // Floors the value at one second, so the 250 ms fade-in and 400 ms fade-out always fit; at
        // 1000 the hold is 350 ms.
        durationMs = Math.max(1000L, ms);
    }

    private static boolean isActive() {
        if (!active) return false;
        // Wall-clock age, so timing does not depend on frame rate or game ticks.
        long age = System.currentTimeMillis() - startMs;
        if (age > durationMs) {
            // Clearing the flag here is the only place the popup ends.
            active = false;
            return false;
        }
        return true;
    }

    public static void render(GuiGraphics gg) {
        if (!isActive()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        long age = System.currentTimeMillis() - startMs;

        long fadeIn = 250L;
        long fadeOut = 400L;
        // With the default 4500 ms, hold is 3850, so the phases run 0–250, 250–4100 and 4100–4500
        // ms; at age 4300 the fade-out alpha is 1 − 200/400 = 0.5.
        long hold = Math.max(0L, durationMs - fadeIn - fadeOut);

        float alpha;
        if (age < fadeIn) {
            alpha = (float) age / (float) fadeIn;
        } else if (age < fadeIn + hold) {
            alpha = 1.0f;
        } else {
            long outAge = age - (fadeIn + hold);
            alpha = 1.0f - ((float) outAge / (float) fadeOut);
        }
        alpha = clamp01(alpha);

        // Slide-in from left.
        float slideT = age < fadeIn ? ((float) age / (float) fadeIn) : 1.0f;
        slideT = easeOutCubic(clamp01(slideT));

        Font font = mc.f_91062_;
        Component line1 = Component.m_237113_(title == null ? "" : title);
        Component line2 = Component.m_237113_(artist == null ? "" : ("by " + artist));

        int pad = 8;
        int w1 = font.m_92852_(line1);
        int w2 = font.m_92852_(line2);
        int width = Math.max(w1, w2) + pad * 2;
        int height = font.f_92710_ * 2 + pad * 2;

        int targetX = 10;
        int y = 10;
        // Moves from fully off-screen (−width − 10) to x = 10 as slideT eases from 0 to 1, in step
        // with the fade-in.
        int x = (int) lerp(-width - 10, targetX, slideT);

        // Each color keeps its own maximum opacity and scales it by alpha, so the box stays
        // translucent even at full alpha.
        int bg = withAlpha(0x000000, (int) (alpha * 120));
        int border = withAlpha(0xFFFFFF, (int) (alpha * 80));
        int text1 = withAlpha(0xFFFFFF, (int) (alpha * 255));
        int text2 = withAlpha(0xE0E0E0, (int) (alpha * 240));

        // Background + border
        gg.m_280509_(x, y, x + width, y + height, bg);
        gg.m_280509_(x, y, x + width, y + 1, border);
        gg.m_280509_(x, y + height - 1, x + width, y + height, border);
        gg.m_280509_(x, y, x + 1, y + height, border);
        gg.m_280509_(x + width - 1, y, x + width, y + height, border);

        gg.m_280614_(font, line1, x + pad, y + pad, text1, false);
        gg.m_280614_(font, line2, x + pad, y + pad + font.f_92710_, text2, false);

        // Simple progress bar at the bottom.
        float prog = clamp01((float) age / (float) durationMs);
        int barH = 2;
        // Fills from the left in proportion to elapsed time over durationMs and shares the bottom
        // edge with the border.
        int barW = (int) (width * prog);
        int barColor = withAlpha(0xFFFFFF, (int) (alpha * 120));
        gg.m_280509_(x, y + height - barH, x + barW, y + height, barColor);
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float easeOutCubic(float t) {
        // At t = 0.5 this gives 0.875, so most of the slide happens early.
        return 1.0f - (float) Math.pow(1.0f - t, 3.0);
    }

    private static int withAlpha(int argb, int a) {
        // The alpha is clamped before shifting so it can't spill into the RGB bits;
        // withAlpha(0xFFFFFF, 60) gives 0x3CFFFFFF.
        a = Math.max(0, Math.min(255, a));
        return (a << 24) | (argb & 0x00FFFFFF);
    }
}
