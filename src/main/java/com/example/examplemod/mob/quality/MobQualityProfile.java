/*
 * Holds one preset's ten multipliers and applies them to base values. Each helper multiplies by
 * its own field and then bounds the result, either with a floor or with a minimum and maximum.
 */
package com.example.examplemod.mob.quality;

import net.minecraft.util.Mth;

public record MobQualityProfile(
        double debrisScale,
        double orbitScale,
        double macroMassScale,
        double macroRenderDetail,
        double questionCadenceScale,
        double particleScale,
        double overlayScale,
        double passiveReactionScale,
        double chargeScale,
        double extractionBudgetScale
) {
    /**
     * Multiplies by debrisScale, rounds half up, casts to int, and passes the result with minimum
     * and maximum to Mth.m_14045_. For example, a base of 10 under LOW_DEVICE's 0.55 gives 5.5,
     * which rounds to 6.
     */
    public int scaleCount(int baseValue, int minimum, int maximum) {
        return Mth.m_14045_((int) Math.round(baseValue * debrisScale), minimum, maximum);
    }

    public int scaleOrbitCount(int baseValue, int minimum, int maximum) {
        return Mth.m_14045_((int) Math.round(baseValue * orbitScale), minimum, maximum);
    }

    public int scaleMacroMass(int baseValue, int minimum, int maximum) {
        return Mth.m_14045_((int) Math.round(baseValue * macroMassScale), minimum, maximum);
    }

    public int scaleRenderCells(int baseValue, int minimum, int maximum) {
        return Mth.m_14045_((int) Math.round(baseValue * macroRenderDetail), minimum, maximum);
    }

    /**
     * Cadence has only a floor. A questionCadenceScale above 1 lengthens the value (LOW_DEVICE's
     * 1.35 turns 20 into 27), while a scale below 1 shortens it but never below minimum.
     */
    public long scaleCadence(long baseValue, long minimum) {
        return Math.max(minimum, Math.round(baseValue * questionCadenceScale));
    }

    public int scaleParticles(int baseValue, int minimum, int maximum) {
        return Mth.m_14045_((int) Math.round(baseValue * particleScale), minimum, maximum);
    }

    public int scalePassiveCount(int baseValue, int minimum, int maximum) {
        return Mth.m_14045_((int) Math.round(baseValue * passiveReactionScale), minimum, maximum);
    }

    /**
     * The result is floored at 0.4, so a low chargeScale or a small input never returns less than
     * 0.4.
     */
    public double scaleCharge(double value) {
        return Math.max(0.4D, value * chargeScale);
    }

    /**
     * The result is floored at 1.0, so a budget scaled by LOW_DEVICE's 0.72 from 1.2 (which would
     * be 0.864) comes back as 1.0.
     */
    public double scaleBudget(double value) {
        return Math.max(1.0D, value * extractionBudgetScale);
    }

    public float scaleOverlay(float value) {
        return Mth.m_14036_((float) (value * overlayScale), 0.0F, 1.45F);
    }
}
