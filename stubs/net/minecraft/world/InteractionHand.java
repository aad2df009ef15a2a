// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world;

/** Which hand acts. */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
