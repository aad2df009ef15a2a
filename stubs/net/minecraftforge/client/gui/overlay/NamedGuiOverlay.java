// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** A HUD overlay with its id. */
public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
