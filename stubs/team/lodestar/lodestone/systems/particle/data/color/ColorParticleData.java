// Stand-in for Lodestone: plain replacement so the mod runs without the library.
package team.lodestar.lodestone.systems.particle.data.color;

import java.awt.Color;

/** A particle's colour, going from a start colour to an end colour over its life. */
public class ColorParticleData {
    public final Color start;
    public final Color end;

    private ColorParticleData(Color start, Color end) {
        this.start = start;
        this.end = end;
    }

    public static Builder create(Color start, Color end) {
        return new Builder(start, end);
    }

    public static final class Builder {
        private final Color start;
        private final Color end;

        private Builder(Color start, Color end) {
            this.start = start;
            this.end = end;
        }

        public ColorParticleData build() {
            return new ColorParticleData(start, end);
        }
    }
}
