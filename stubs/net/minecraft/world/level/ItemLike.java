// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level;

/** Anything that stands for an item (an Item is one). */
public interface ItemLike {
}
