// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.registries;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/** The registries the mod registers into. */
public final class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = RegistryManager.named("minecraft:sound_event");
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.named("minecraft:item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.named("minecraft:entity_type");

    private ForgeRegistries() {
    }
}
