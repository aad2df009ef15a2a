// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.util;

/** Small math helpers. */
public final class Mth {
    private Mth() {}

    /** sin(f): sine of a float angle in radians. */
    public static float m_14031_(float f) { return (float) Math.sin(f); }
    /** cos(f): cosine of a float angle in radians. */
    public static float m_14089_(float f) { return (float) Math.cos(f); }
    /** sqrt(f): square root. */
    public static float m_14116_(float f) { return (float) Math.sqrt(f); }
    /** atan2(y, x): angle of the point in radians. */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    /** floor(d): largest int not above d. */
    public static int m_14107_(double d) { return (int) Math.floor(d); }
    /** floor(f): largest int not above f. */
    public static int m_14143_(float f) { return (int) Math.floor(f); }
    /** ceil(f): smallest int not below f. */
    public static int m_14167_(float f) { return (int) Math.ceil(f); }
    /** clamp(int): v held within [min, max]. */
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    /** clamp(float): v held within [min, max]. */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** clamp(double): v held within [min, max]. */
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    /** lerp(float t, a, b): a + t * (b - a). */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    /** lerp(double t, a, b): a + t * (b - a). */
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** wrapDegrees(f): the angle brought into [-180, 180). */
    public static float m_14177_(float f) {
        float w = f % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }
    /** square(f): f * f. */
    public static float m_14207_(float f) { return f * f; }
}
