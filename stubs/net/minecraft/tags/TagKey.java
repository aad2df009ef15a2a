// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** A named tag: a set of registry entries that share a trait. Membership is kept by the entries. */
public final class TagKey<T> {
    private final ResourceLocation location;

    /** Stand-in: the tag with the given id. */
    public TagKey(ResourceLocation location) { this.location = location; }

    @Override public boolean equals(Object o) { return o instanceof TagKey<?> t && t.location.equals(location); }
    @Override public int hashCode() { return location.hashCode(); }
    @Override public String toString() { return "#" + location; }
}
