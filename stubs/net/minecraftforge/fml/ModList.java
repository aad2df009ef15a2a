// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** The set of loaded mod ids. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public synchronized boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Stand-in: the host marks a mod as loaded. */
    public synchronized void standinAdd(String modId) {
        loaded.add(modId);
    }
}
