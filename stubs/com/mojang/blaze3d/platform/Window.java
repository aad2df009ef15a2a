// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.blaze3d.platform;

/** The game window; only its GUI-scaled size is kept. */
public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    /** getGuiScaledWidth(): the width in GUI units. */
    public int m_85445_() {
        return guiScaledWidth;
    }

    /** getGuiScaledHeight(): the height in GUI units. */
    public int m_85446_() {
        return guiScaledHeight;
    }
}
