// Stand-in for GeckoLib 4: plain replacement so the mod runs without the library.
package software.bernie.geckolib.core.object;

/** A colour, kept as one ARGB int, that a renderer tints its model's vertices with. */
public class Color {
    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    /** The colour of the four channels, each in 0..1. */
    public static Color ofRGBA(float red, float green, float blue, float alpha) {
        return new Color(((int) (alpha * 255) << 24) | ((int) (red * 255) << 16) | ((int) (green * 255) << 8) | (int) (blue * 255));
    }

    /** The alpha channel in 0..1. */
    public float getAlphaFloat() {
        return (argb >>> 24) / 255f;
    }
}
