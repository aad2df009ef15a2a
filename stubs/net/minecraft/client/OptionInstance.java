// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client;

/** One game option holding a value. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /** get(): the current value. */
    public T m_231551_() {
        return value;
    }

    /** set(value): changes the value. */
    public void m_231514_(T value) {
        this.value = value;
    }
}
