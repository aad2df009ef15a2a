// Stand-in for Lodestone: plain replacement so the mod runs without the library.
package team.lodestar.lodestone.systems.screenshake;

/** A camera shake: how long it lasts and how strong it is. */
public class ScreenshakeInstance {
    public final int duration;
    public float intensity1;
    public float intensity2;
    public float intensity3;

    public ScreenshakeInstance(int duration) {
        this.duration = duration;
    }

    /** Strength at the start, middle and end of the shake. */
    public ScreenshakeInstance setIntensity(float intensity1, float intensity2, float intensity3) {
        this.intensity1 = intensity1;
        this.intensity2 = intensity2;
        this.intensity3 = intensity3;
        return this;
    }
}
