// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

/** Runs code meant for one side; the stand-in is client and server at once, so it always runs. */
public final class DistExecutor {
    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        toRun.get().run();
    }
}
