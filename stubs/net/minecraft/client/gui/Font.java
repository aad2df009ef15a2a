// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.gui;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/** A plain fixed-width font: every character is 6 units wide, a line is 9 high. Text drawn is recorded. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    /** lineHeight: the height of one line of text (9). */
    public final int f_92710_ = 9;
    /** The glyph height used to centre text vertically (9). */
    public final int f_92714_ = 9;

    /** width(text): how wide the string is drawn. */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** width(text): how wide the component's text is drawn. */
    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    /** drawInBatch(text, x, y, colour, shadow, matrix, buffers, mode, background, light): draws text in the world or on screen; returns the x after it. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        GuiGraphics.standinRecord(text);
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    /** How text is drawn against what is behind it. */
    public enum DisplayMode {
        NORMAL
    }
}
