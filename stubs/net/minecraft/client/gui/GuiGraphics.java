// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

/**
 * Draws the GUI. Nothing reaches pixels: fills are counted, and the text of every string drawn in
 * the current frame is kept (also text drawn straight through a Font).
 */
public class GuiGraphics {
    private static final List<String> FRAME_TEXT = new ArrayList<>();
    /** The colour of each string drawn through this class this frame, by its text. */
    private static final java.util.Map<String, Integer> FRAME_COLORS = new java.util.HashMap<>();
    private static int frameFills;

    private final PoseStack pose = new PoseStack();

    /** pose(): the transform GUI drawing goes through. */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill(x1, y1, x2, y2, argb): fills a rectangle with a colour. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        frameFills++;
    }

    /** drawString(font, text, x, y, colour, shadow): draws a line of text; returns the x after it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        standinRecord(text);
        if (text != null) {
            FRAME_COLORS.put(text, color);
        }
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** drawString(font, component, x, y, colour, shadow): draws a component's text; returns the x after it. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString(font, component, centreX, y, colour): draws text centred on x, with shadow. */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        m_280056_(font, s, centerX - font.m_92895_(s) / 2, y, color, true);
    }

    /** Keeps one string drawn this frame. */
    static void standinRecord(String text) {
        if (text != null && !text.isEmpty()) {
            FRAME_TEXT.add(text);
        }
    }

    /** Plain host step: starts a new frame (forgets what was drawn). */
    public static void standinNewFrame() {
        FRAME_TEXT.clear();
        FRAME_COLORS.clear();
        frameFills = 0;
    }

    /** Plain host helper: the strings drawn so far this frame, in order. */
    public static List<String> standinFrameText() {
        return List.copyOf(FRAME_TEXT);
    }

    /** Plain host helper: the colour the string was last drawn in this frame, or null. */
    public static Integer standinFrameColor(String text) {
        return FRAME_COLORS.get(text);
    }
}
