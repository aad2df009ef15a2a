// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.core;

/** The six faces of a block. */
public enum Direction { }
