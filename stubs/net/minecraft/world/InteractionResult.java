// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world;

/** Outcome of an interaction. */
public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
