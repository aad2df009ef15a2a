// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.block;

/** How a block state is drawn: not at all, or as a model. */
public enum RenderShape { INVISIBLE, MODEL }
