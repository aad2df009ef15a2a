/*
 * Derives radii, suitability scores, charge stages and extraction costs from a player's Mob data,
 * using only static arithmetic and no stored state. getFieldZones turns the field radius from
 * MobPsychicFieldService and the power mode into four nested radii. isInsideProtectedZone and
 * getExtractionSuitability then measure a sample's horizontal offset from the owner against those
 * radii. Charge ticks pass through clampChargeTicks before staging or shaping, and the quality
 * preset's profile rescales the budget, recovery, cadence and cost figures.
 */
package com.example.examplemod.mob.server;

import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.server.transform.MobQuestionPhase;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class MobPsychicTuning {
    /**
     * QUESTION mode uses this as its inner floor radius; the squared form lets callers compare
     * squared distances without a square root.
     */
    public static final double QUESTION_TERRAIN_PROTECTED_RADIUS = 6.5D;
    public static final double QUESTION_TERRAIN_PROTECTED_RADIUS_SQ = QUESTION_TERRAIN_PROTECTED_RADIUS
            * QUESTION_TERRAIN_PROTECTED_RADIUS;

    /**
     * clampChargeTicks caps input at 60, and getChargeStage maps 12, 26 and 42 ticks to stages 1,
     * 2 and 3.
     */
    public static final int MAX_TERRAIN_CHARGE_TICKS = 60;
    public static final int MEDIUM_CHARGE_TICKS = 12;
    public static final int HEAVY_CHARGE_TICKS = 26;
    public static final int CATASTROPHIC_CHARGE_TICKS = 42;

    private MobPsychicTuning() {
    }

    /**
     * The record's innerRadius receives extractionInner, extractionInnerRadius receives bandStart,
     * and extractionOuterRadius receives bandEnd. Example, NORMAL mode with outer radius 20: inner
     * is max(3.75, 3.6) = 3.75, half width is max(1.75, 2.4) = 2.4, band start is min(17.5, 6.15)
     * = 6.15, and band end is max(7.65, min(19, 13.6)) = 13.6.
     */
    public static FieldZones getFieldZones(IMobPlayerData data) {
        double outerRadius = MobPsychicFieldService.getFieldRadius(data);
        double baseInner = data.getMode() == MobPowerMode.QUESTION
                ? QUESTION_TERRAIN_PROTECTED_RADIUS
                : 3.75D;

        double extractionInner = Math.max(
                baseInner,
                outerRadius * (data.getMode() == MobPowerMode.QUESTION ? 0.24D : 0.18D)
        );
        double bandHalfWidth = Math.max(1.75D, outerRadius * 0.12D);

        // Band start is capped at 2.5 inside the outer radius, whatever the inner radius and half
        // width add up to.
        double bandStart = Math.min(outerRadius - 2.5D, extractionInner + bandHalfWidth);

        // Band end stays at least 1.5 past band start, even if that puts it beyond outerRadius - 1
        // on a small field.
        double bandEnd = Math.max(
                bandStart + 1.5D,
                Math.min(
                        outerRadius - 1.0D,
                        outerRadius * (data.getMode() == MobPowerMode.QUESTION ? 0.74D : 0.68D)
                )
        );

        return new FieldZones(extractionInner, bandStart, bandEnd, outerRadius);
    }

    /**
     * Compares only the components that horizontalDistanceSq uses, so a difference in the third
     * component does not count.
     */
    public static boolean isInsideProtectedZone(IMobPlayerData data, Vec3 ownerCenter, Vec3 sampleCenter) {
        FieldZones zones = getFieldZones(data);
        return horizontalDistanceSq(ownerCenter, sampleCenter) < Mth.m_14207_((float) zones.innerRadius());
    }

    /**
     * The score is 0 outside [inner, outer]. It rises from 0.25 to 0.70 up to the band start, runs
     * from 0.80 at the band edges to 1.00 at the band center, then falls from 0.45 to 0.20 toward
     * the outer radius. With zones (3.75, 6.15, 13.6, 20), distance 5 gives 0.25 + (1.25 / 2.4) ×
     * 0.45 ≈ 0.48, and distance 9.875 gives 1.00.
     */
    public static double getExtractionSuitability(IMobPlayerData data, Vec3 ownerCenter, Vec3 sampleCenter) {
        FieldZones zones = getFieldZones(data);
        double distance = Math.sqrt(horizontalDistanceSq(ownerCenter, sampleCenter));

        if (distance < zones.innerRadius() || distance > zones.outerRadius()) {
            return 0.0D;
        }

        if (distance <= zones.extractionInnerRadius()) {
            // The 0.001 floor keeps the division finite when two radii coincide.
            double inward = (distance - zones.innerRadius())
                    / Math.max(0.001D, zones.extractionInnerRadius() - zones.innerRadius());
            return 0.25D + inward * 0.45D;
        }

        if (distance <= zones.extractionOuterRadius()) {
            double bandCenter = (zones.extractionInnerRadius() + zones.extractionOuterRadius()) * 0.5D;
            double halfWidth = Math.max(
                    0.001D,
                    (zones.extractionOuterRadius() - zones.extractionInnerRadius()) * 0.5D
            );
            double closeness = 1.0D - Math.abs(distance - bandCenter) / halfWidth;
            return 0.80D + closeness * 0.20D;
        }

        double outward = (distance - zones.extractionOuterRadius())
                / Math.max(0.001D, zones.outerRadius() - zones.extractionOuterRadius());
        return 0.45D - outward * 0.25D;
    }

    public static int clampChargeTicks(int chargeTicks) {
        return Mth.m_14045_(chargeTicks, 0, MAX_TERRAIN_CHARGE_TICKS);
    }

    /**
     * Example: 30 ticks is at least 26 but below 42, so it gives stage 2. Negative input clamps to
     * 0 and gives stage 0.
     */
    public static int getChargeStage(int chargeTicks) {
        int ticks = clampChargeTicks(chargeTicks);
        if (ticks >= CATASTROPHIC_CHARGE_TICKS) {
            return 3;
        }
        if (ticks >= HEAVY_CHARGE_TICKS) {
            return 2;
        }
        if (ticks >= MEDIUM_CHARGE_TICKS) {
            return 1;
        }
        return 0;
    }

    /**
     * Normalizes ticks to 0..1 and raises the result to the 1.35 power so early ticks count for
     * less. It then scales by the preset and bounds the result to 0..1.3. Example: 30 ticks gives
     * 0.5^1.35 ≈ 0.39 before preset scaling.
     */
    public static double getChargeFactor(IMobPlayerData data, int chargeTicks) {
        double normalized = clampChargeTicks(chargeTicks) / (double) MAX_TERRAIN_CHARGE_TICKS;
        double shaped = Math.pow(normalized, 1.35D);
        return Mth.m_14008_(data.getQualityPreset().profile().scaleCharge(shaped), 0.0D, 1.3D);
    }

    /**
     * Each phase hands a base and a minimum tick count to the preset's scaleCadence; any phase
     * value not listed throws.
     */
    public static long getQuestionPhaseDuration(IMobPlayerData data, MobQuestionPhase phase) {
        long base;
        long minimum;
        switch (phase) {
            case PRESSURE -> {
                base = 96L;
                minimum = 60L;
            }
            case EXTRACTION_SURGE -> {
                base = 140L;
                minimum = 96L;
            }
            case CATASTROPHIC_CONTROL -> {
                base = 132L;
                minimum = 84L;
            }
            case AFTERMATH -> {
                base = 88L;
                minimum = 52L;
            }
            default -> throw new IncompatibleClassChangeError();
        }
        return data.getQualityPreset().profile().scaleCadence(base, minimum);
    }

    /**
     * NORMAL capacity grows with percent: at 50 percent the base is 52 + 20 = 72 before preset
     * scaling.
     */
    public static double getExtractionBudgetCapacity(IMobPlayerData data) {
        double base;
        switch (data.getMode()) {
            case QUESTION -> base = 620.0D;
            case HUNDRED -> base = 340.0D;
            case NORMAL -> base = 52.0D + (data.getPercent() * 0.4D);
            default -> throw new IncompatibleClassChangeError();
        }
        return data.getQualityPreset().profile().scaleBudget(base);
    }

    public static double getExtractionBudgetRecoveryPerTick(IMobPlayerData data, MobQuestionPhase phase) {
        double base;
        switch (data.getMode()) {
            case QUESTION -> base = switch (phase) {
                case PRESSURE -> 4.2D;
                case EXTRACTION_SURGE -> 3.2D;
                case CATASTROPHIC_CONTROL -> 2.2D;
                case AFTERMATH -> 5.1D;
                default -> throw new IncompatibleClassChangeError();
            };
            case HUNDRED -> base = 3.6D;
            // NORMAL recovery steps up at 60 and at 80 percent.
            case NORMAL -> base = data.getPercent() >= 80 ? 0.88D : data.getPercent() >= 60 ? 0.72D : 0.58D;
            default -> throw new IncompatibleClassChangeError();
        }
        // The 0.1 floor keeps recovery positive whatever the preset scaling returns.
        return Math.max(0.1D, data.getQualityPreset().profile().scaleBudget(base));
    }

    /**
     * The base is 4 plus 3.25 per requested piece, and the multiplier is 0.85 plus 0.55 per unit
     * of suitability; negative suitability counts as zero. Example: 2 requested at suitability 1.0
     * gives 10.5 × 1.40 = 14.7 before preset scaling.
     */
    public static double getDebrisExtractionCost(IMobPlayerData data, int requested, double suitability) {
        double base = 4.0D + requested * 3.25D;
        double zoneMultiplier = 0.85D + Math.max(0.0D, suitability) * 0.55D;
        return data.getQualityPreset().profile().scaleBudget(base * zoneMultiplier);
    }

    /**
     * Block count enters through its cube root, so large samples cost less per block. Charge adds
     * up to 14 × 1.3, and autonomous use adds a flat 8. Example: 27 blocks, no charge, not
     * autonomous, suitability 0 gives (16 + 3 × 5.2) × 0.9 = 28.44 before scaling.
     */
    public static double getMacroExtractionCost(
            IMobPlayerData data,
            boolean autonomous,
            int sampledBlocks,
            int chargeTicks,
            double suitability
    ) {
        // Zero or negative counts are priced as a single block.
        double massFactor = Math.cbrt(Math.max(1, sampledBlocks));
        double chargeFactor = getChargeFactor(data, chargeTicks);
        double base = 16.0D + massFactor * 5.2D + chargeFactor * 14.0D + (autonomous ? 8.0D : 0.0D);
        double zoneMultiplier = 0.9D + Math.max(0.0D, suitability) * 0.65D;
        return data.getQualityPreset().profile().scaleBudget(base * zoneMultiplier);
    }

    /**
     * Sums the squared differences of two vector components, leaves out the third, and skips the
     * square root.
     */
    private static double horizontalDistanceSq(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

    /**
     * bandCenter gives the same midpoint that getExtractionSuitability computes inline.
     */
    public record FieldZones(
            double innerRadius,
            double extractionInnerRadius,
            double extractionOuterRadius,
            double outerRadius
    ) {
        public double bandCenter() {
            return (extractionInnerRadius + extractionOuterRadius) * 0.5D;
        }
    }
}
