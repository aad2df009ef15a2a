// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.fml.event.lifecycle;

/** Fired on the mod bus for client setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
