// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** A list of animation names to play in order, each once or looping. */
public final class RawAnimation {
    /** One step: the animation's name and whether it loops. */
    public record Stage(String name, boolean loop) {
    }

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String name) {
        stages.add(new Stage(name, false));
        return this;
    }

    public RawAnimation thenLoop(String name) {
        stages.add(new Stage(name, true));
        return this;
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }
}
