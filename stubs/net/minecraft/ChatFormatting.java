// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft;

/** Chat colours and styles; a colour constant carries its RGB value, a style constant none. */
public enum ChatFormatting {
    DARK_RED(0xAA0000),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    RED(0xFF5555),
    BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The stand-in's RGB colour, or null for a style. */
    public Integer color() {
        return color;
    }
}
