// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.resources.sounds;

/** A sound that can be played. */
public interface SoundInstance {
    /** How the sound fades with distance. */
    enum Attenuation {
        NONE,
        LINEAR
    }

    /** Plain host helper: the sound event's id, for the list of played sounds. */
    String standinName();
}
