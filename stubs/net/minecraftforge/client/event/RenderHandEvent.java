// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Fired before the first-person hands are drawn; cancelling hides them. */
public class RenderHandEvent extends Event {
}
