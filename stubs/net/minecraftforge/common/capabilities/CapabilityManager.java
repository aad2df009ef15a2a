// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Hands out one Capability object per type name. */
public final class CapabilityManager {
    private static final Map<String, Capability<?>> BY_NAME = new HashMap<>();

    private CapabilityManager() {
    }

    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return of(token.getType());
    }

    /** The names of the capabilities made so far. */
    public static synchronized Set<String> standinNames() {
        return new TreeSet<>(BY_NAME.keySet());
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> Capability<T> of(String name) {
        return (Capability<T>) BY_NAME.computeIfAbsent(name, Capability::new);
    }
}
