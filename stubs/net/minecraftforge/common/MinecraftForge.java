// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game-wide event bus. */
public final class MinecraftForge {
    /** The game (FORGE) bus: ticks, players, damage, commands. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {
    }
}
