// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A plain one-shot sound. */
public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent event, float volume, float pitch) {
        super(event);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
    }

    /** forUI(event, pitch, volume): a sound heard at the listener, not placed in the world. */
    public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, volume, pitch);
    }
}
