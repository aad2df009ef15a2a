// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** The state every played sound has. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent event;
    /** volume: the sound's volume. */
    protected float f_119573_ = 1.0F;
    /** pitch: the sound's pitch. */
    protected float f_119574_ = 1.0F;
    /** x: where the sound is. */
    protected double f_119575_;
    /** y: where the sound is. */
    protected double f_119576_;
    /** z: where the sound is. */
    protected double f_119577_;
    /** looping: whether the sound repeats. */
    protected boolean f_119578_;
    /** delay: ticks between repeats. */
    protected int f_119579_;
    /** attenuation: how the sound fades with distance. */
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** relative: whether the position is relative to the listener. */
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent event) {
        this.event = event;
    }

    @Override
    public String standinName() {
        return event == null ? "?" : event.toString();
    }
}
