// Stand-in for Lodestone: plain replacement so the mod runs without the library.
package team.lodestar.lodestone.systems.particle.data;

/** A value (scale, transparency) going from start to end over a particle's life. */
public class GenericParticleData {
    public final float start;
    public final float end;
    /** How fast the value moves from start to end. */
    public final float coefficient;
    public boolean baked;

    private GenericParticleData(float start, float end, float coefficient) {
        this.start = start;
        this.end = end;
        this.coefficient = coefficient;
    }

    public static Builder create(float start, float end, float coefficient) {
        return new Builder(start, end, coefficient);
    }

    /** Readies the data for use; returns this same object. */
    public GenericParticleData bake() {
        baked = true;
        return this;
    }

    public static final class Builder {
        private final float start;
        private final float end;
        private final float coefficient;

        private Builder(float start, float end, float coefficient) {
            this.start = start;
            this.end = end;
            this.coefficient = coefficient;
        }

        public GenericParticleData build() {
            return new GenericParticleData(start, end, coefficient);
        }
    }
}
