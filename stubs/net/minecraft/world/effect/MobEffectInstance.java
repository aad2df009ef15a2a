// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.effect;

/** An effect on an entity: kind, ticks left, amplifier and display flags. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** The effect kind. */
    public MobEffect standinEffect() {
        return effect;
    }

    /** Ticks left. */
    public int standinDuration() {
        return duration;
    }

    /** The amplifier (0 = level I). */
    public int standinAmplifier() {
        return amplifier;
    }

    /** Counts one tick down; false once it has run out. */
    public boolean standinTick() {
        return --duration > 0;
    }

    /** A separate instance with the same values. */
    public MobEffectInstance standinCopy() {
        return new MobEffectInstance(effect, duration, amplifier, ambient, visible, showIcon);
    }

    @Override
    public String toString() {
        return effect + " x" + (amplifier + 1) + ", " + duration + " ticks";
    }
}
