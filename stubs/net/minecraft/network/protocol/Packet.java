// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.network.protocol;

/** A packet bound for a listener of type T; the stand-in's packets are plain records of their fields. */
public interface Packet<T> {
}
