// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** A registry entry: its value and, when registered, its key. */
public class Holder<T> {
    private final T value;
    private final ResourceKey<T> key;

    /** Stand-in: a holder of the value, with its key or null. */
    public Holder(T value, ResourceKey<T> key) { this.value = value; this.key = key; }

    /** value(): the held value. */
    public T m_203334_() { return value; }
    /** is(key): whether this entry has the given key. */
    public boolean m_203565_(ResourceKey<T> k) { return key != null && key.equals(k); }
    /** unwrapKey(): the key, if the entry has one. */
    public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
}
