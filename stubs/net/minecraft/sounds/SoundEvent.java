// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, known by its id. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    /** createVariableRangeEvent(id): a sound with the given id. */
    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id); }
    /** Stand-in: a vanilla sound constant, named by its field. */
    static SoundEvent standinVanilla(String field) { return new SoundEvent(new ResourceLocation("minecraft", field)); }

    /** getLocation(): the sound's id. */
    public ResourceLocation m_11660_() { return location; }

    @Override public String toString() { return location.toString(); }
}
