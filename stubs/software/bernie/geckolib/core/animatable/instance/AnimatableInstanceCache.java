// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;

/**
 * Holds one animatable's controllers. They are registered on first use and run each time the
 * renderer renders the animatable.
 */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager<GeoAnimatable> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The manager, built on first call by letting the animatable register its controllers. */
    public AnimatableManager<GeoAnimatable> getManager() {
        if (manager == null) {
            manager = new AnimatableManager<>();
            animatable.registerControllers(new AnimatableManager.ControllerRegistrar(manager));
        }
        return manager;
    }

    /** Runs every controller's state handler once; answers whether any of them plays an animation. */
    public boolean runControllers() {
        boolean playing = false;
        for (AnimationController<?> controller : getManager().getControllers().values()) {
            controller.process();
            playing |= controller.getCurrentRawAnimation() != null;
        }
        return playing;
    }
}
