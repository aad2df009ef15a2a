// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib;

/** The library's entry point; the stand-in only notes that the mod started it. */
public final class GeckoLib {
    /** True once initialize() has run. */
    public static boolean initialized;

    private GeckoLib() {
    }

    public static void initialize() {
        initialized = true;
    }
}
