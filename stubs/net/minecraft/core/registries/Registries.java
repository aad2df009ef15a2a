// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/** Keys of the game's registries. */
public final class Registries {
    /** CREATIVE_MODE_TAB: the key of the creative tab registry. */
    public static final ResourceKey<IForgeRegistry<CreativeModeTab>> f_279569_ =
            RegistryManager.<CreativeModeTab>named("minecraft:creative_mode_tab").getRegistryKey();

    private Registries() {
    }
}
