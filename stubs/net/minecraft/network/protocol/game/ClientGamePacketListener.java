// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.network.protocol.game;

/** The client side's handler of game packets (a marker in the stand-in). */
public interface ClientGamePacketListener {
}
