package com.example.examplemod.common.chara.presence;

/** Presence response band derived from Chara LOVE (LV). */
public enum CharaLoveBand {
    /** LV 3 and below. */
    RESIDUAL(12, 1.0f, 0),
    /** LV 4–9. */
    OBSERVING(10, 1.0f, 0),
    /** LV 10–15. */
    DETACHED(8, 1.1f, 30),
    /** LV 16 and above; observation and memory angles are disabled. */
    ABSOLUTE(5, 1.25f, 60);

    public final int maxWords;
    /** Multiplier on the delivery gate threshold; higher bands are stricter. */
    public final float gateThresholdMult;
    /** Milliseconds taken off the reflection delay before a line is delivered. */
    public final int reflectionShrinkMs;

    CharaLoveBand(int maxWords, float gateThresholdMult, int reflectionShrinkMs) {
        this.maxWords = maxWords;
        this.gateThresholdMult = gateThresholdMult;
        this.reflectionShrinkMs = reflectionShrinkMs;
    }

    /**
     * Every int maps to a band, and an LV of 0 or below counts as RESIDUAL. Thresholds rise with
     * LV: ABSOLUTE's 1.25 multiplier turns the base gate of 25 into 31.25.
     */
    public static CharaLoveBand of(int love) {
        if (love <= 3) return RESIDUAL;
        if (love <= 9) return OBSERVING;
        if (love <= 15) return DETACHED;
        return ABSOLUTE;
    }

    public boolean disablesObservationAndMemoryAngles() {
        return this == ABSOLUTE;
    }
}
