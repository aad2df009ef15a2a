// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.fml.config;

/** Config kinds. */
public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
