// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** What a controller's state handler is given on one run. */
public class AnimationState<T extends GeoAnimatable> {
    private final AnimationController<T> controller;

    public AnimationState(AnimationController<T> controller) {
        this.controller = controller;
    }

    /** Tells the controller to play the animation and keep going. */
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
