// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.core.object;

/** A state handler's answer: keep playing, or stop. */
public enum PlayState {
    CONTINUE,
    STOP
}
