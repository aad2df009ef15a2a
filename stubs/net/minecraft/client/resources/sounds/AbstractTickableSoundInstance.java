// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound that is ticked each client tick while it plays, until it stops itself. */
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        super(event);
    }

    /** tick(): updates the playing sound once per client tick. */
    public abstract void m_7788_();

    /** isStopped(): whether the sound has stopped. */
    public boolean m_7801_() {
        return stopped;
    }

    /** stop(): stops the sound. */
    protected final void m_119609_() {
        stopped = true;
    }
}
