// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** A capability kind, named by its type. */
public final class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    /** The given holder when asked for this capability, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> asked, LazyOptional<T> instance) {
        return this == asked ? instance.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
