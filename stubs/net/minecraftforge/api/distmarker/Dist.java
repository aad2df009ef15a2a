// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.api.distmarker;

/** The side a piece of code belongs to. The stand-in plays both at once. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
