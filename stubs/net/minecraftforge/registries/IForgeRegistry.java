// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry: id to object and back. */
public interface IForgeRegistry<V> {
    /** The key naming this registry (e.g. minecraft:item). */
    ResourceKey<IForgeRegistry<V>> getRegistryKey();

    /** Adds an entry; an id can be registered once. */
    void register(ResourceLocation key, V value);

    /** The object registered under the id, or null. */
    V getValue(ResourceLocation key);

    /** The id the object was registered under, or null. */
    ResourceLocation getKey(V value);

    /** The ids registered so far, in order (the launcher lists them). */
    java.util.Set<ResourceLocation> standinIds();
}
