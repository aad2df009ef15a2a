// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/** The player's inventory screen; the mod uses only its texture id. */
public class InventoryMenu {
    /** BLOCK_ATLAS: the texture that holds the block images (renderers draw block states with it). */
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "standin/block_atlas");
}
