// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.eventbus.api;

/** Listener order: HIGHEST runs first, LOWEST last. */
public enum EventPriority {
    HIGHEST,
    NORMAL,
    LOWEST
}
