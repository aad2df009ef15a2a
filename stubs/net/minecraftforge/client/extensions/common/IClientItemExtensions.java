// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** Client-side extras an item can hand out. */
public interface IClientItemExtensions {
    /** The item's custom renderer; the default is none. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}
