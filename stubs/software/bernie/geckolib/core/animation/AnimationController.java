// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * A named controller. Each run calls its state handler, which picks the animation to play; the
 * controller keeps that animation until the handler picks another or returns STOP.
 */
public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentAnimation;
    private PlayState lastState;
    private int runs;

    /** animatable fixes T; transitionTicks (blend time) has no effect here, as nothing is drawn. */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /** The animation the controller plays, or null. */
    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    void setAnimation(RawAnimation animation) {
        currentAnimation = animation;
    }

    /** Runs the state handler once. */
    public void process() {
        runs++;
        lastState = handler.handle(new AnimationState<>(this));
        if (lastState == PlayState.STOP) {
            currentAnimation = null;
        }
    }

    /** Chooses what the controller plays, given the animatable's current state. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
