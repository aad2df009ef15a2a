// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers of one animatable, by name, in the order they were added. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public Map<String, AnimationController<?>> getControllers() {
        return controllers;
    }

    /** Handed to registerControllers; adds controllers to the manager. */
    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        public ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            manager.controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
