// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.common;

/** A config spec; the stand-in keeps no values, there being no config file. */
public final class ForgeConfigSpec {
    private ForgeConfigSpec() {
    }

    /** Builds a spec. */
    public static final class Builder {
        public ForgeConfigSpec build() {
            return new ForgeConfigSpec();
        }
    }
}
