// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

/** The custom item renderer an item can hand out. Draws nothing. */
public class BlockEntityWithoutLevelRenderer {
}
