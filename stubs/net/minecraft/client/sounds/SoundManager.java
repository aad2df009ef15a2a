// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/** Plays nothing aloud: keeps the last sounds played, the playing tickable sounds and the category volumes. */
public class SoundManager {
    private static final int KEEP = 32;

    private final List<String> played = new ArrayList<>();
    private final List<AbstractTickableSoundInstance> ticking = new ArrayList<>();
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    /** play(sound): starts playing the sound. */
    public void m_120367_(SoundInstance sound) {
        played.add(sound.standinName());
        if (played.size() > KEEP) {
            played.remove(0);
        }
        if (sound instanceof AbstractTickableSoundInstance tickable && !ticking.contains(tickable)) {
            ticking.add(tickable);
        }
    }

    /** updateSourceVolume(category, volume): sets the volume of every sound in that category. */
    public void m_120358_(SoundSource source, float volume) {
        volumes.put(source, volume);
    }

    /** Plain host step (once per client tick): ticks playing sounds and drops the stopped ones. */
    public void standinTick() {
        for (AbstractTickableSoundInstance sound : new ArrayList<>(ticking)) {
            if (!sound.m_7801_()) {
                sound.m_7788_();
            }
        }
        ticking.removeIf(AbstractTickableSoundInstance::m_7801_);
    }

    /** Plain host helper: the ids of the last sounds played, oldest first. */
    public List<String> standinPlayed() {
        return played;
    }
}
