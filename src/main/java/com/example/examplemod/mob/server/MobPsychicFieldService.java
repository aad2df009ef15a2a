/*
 * Bends the motion of projectiles, dropped items and mobs near a player, on ticks chosen by a
 * cadence. tick gets a radius from the mode or percent and builds a box around the player from it.
 * It then runs three passes in a fixed order: projectiles, items, mobs. Each pass keeps only
 * entities within the radius of a centre at 0.55 of the player's height. It mixes a pull toward
 * that centre and a horizontal swirl into the entity's current velocity, then limits the result
 * with clampHorizontal. Each pass also caps how many entities it changes per run. QUESTION is the
 * strongest mode throughout and HUNDRED is next; otherwise values scale with percent.
 */
package com.example.examplemod.mob.server;

import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MobPsychicFieldService {
    /**
     * Caps the mobs changed by liftMobs in one pass; it is public, unlike the other caps.
     */
    public static final int MAX_LIFTED_ENTITIES = 64;
    private static final int MAX_SLOWED_PROJECTILES = 120;
    private static final int MAX_DRIFT_ITEMS = 128;
    private static final int MAX_SLOWED_MOBS = 48;

    private MobPsychicFieldService() {
    }

    public static void tick(ServerPlayer player, IMobPlayerData data) {
        if (!shouldRunThisTick(player, data)) {
            return;
        }

        int radius = getFieldRadius(data);
        double verticalRange = Math.max(6.0D, radius * 0.6D);
        // The box is only a coarse filter; each pass compares squared distance to radiusSq for the
        // final spherical cut.
        double radiusSq = radius * radius;
        // Vertical reach is max(6, 0.6 × radius): radius 18 gives 10.8, and radius 8 gives 6.
        AABB box = player.m_20191_().m_82377_(radius, verticalRange, radius);

        slowProjectiles(player, box, radiusSq, data);
        driftItems(player, box, radiusSq, data);
        liftMobs(player, box, radiusSq, data);
    }

    private static void slowProjectiles(ServerPlayer player, AABB box, double radiusSq, IMobPlayerData data) {
        double slowFactor = getProjectileSlowFactor(data);
        double curveStrength = getProjectileCurveStrength(data);
        Vec3 focus = getFieldCenter(player);
        int affected = 0;

        // Candidates whose m_19749_() is this player are excluded by the filter.
        for (Projectile projectile : player.m_284548_().m_6443_(Projectile.class, box, candidate -> candidate.m_6084_() && candidate.m_19749_() != player)) {
            // Only projectiles that are actually changed count toward the cap; skipped ones don't.
            if (affected >= MAX_SLOWED_PROJECTILES) {
                break;
            }

            Vec3 toCenter = focus.m_82546_(projectile.m_20182_());
            double distanceSq = toCenter.m_82556_();
            // Entities almost on the centre are skipped, so m_82541_ is never applied to a
            // near-zero vector.
            if (distanceSq > radiusSq || distanceSq < 1.0E-4D) {
                continue;
            }

            Vec3 current = projectile.m_20184_();
            // Projectiles whose current velocity gives m_82556_ below 9.0E-4 are left untouched.
            if (current.m_82556_() < 9.0E-4D) {
                continue;
            }

            Vec3 radial = toCenter.m_82541_();
            // Swirl direction is picked per entity pair so neighbouring entities spin opposite ways
            int sign = ((projectile.m_19879_() ^ player.m_19879_()) & 1) == 0 ? 1 : -1;
            // Tangential is the radial x/z rotated a quarter turn, with the vertical part dropped.
            // For example, radial (1, 0, 0) with sign 1 gives (0, 0, 1).
            Vec3 tangential = new Vec3(-radial.f_82481_ * sign, 0.0D, radial.f_82479_ * sign);
            Vec3 next;
            // QUESTION has three zones by squared distance: below 0.14 of radiusSq, below 0.32,
            // and beyond. The inner two apply the radial term through m_82546_, the reverse of the
            // outer zone's pull, and add upward velocity.
            if (data.getMode() == MobPowerMode.QUESTION) {
                if (distanceSq < radiusSq * 0.14D) {
                    next = current.m_82490_(-0.22D)
                            .m_82546_(radial.m_82490_(1.4D))
                            .m_82549_(tangential.m_82490_(0.28D))
                            .m_82520_(0.0D, 0.18D, 0.0D);
                } else if (distanceSq < radiusSq * 0.32D) {
                    next = current.m_82490_(0.02D)
                            .m_82546_(radial.m_82490_(0.95D))
                            .m_82549_(tangential.m_82490_(0.18D))
                            .m_82520_(0.0D, 0.08D, 0.0D);
                } else {
                    Vec3 influence = radial.m_82490_(curveStrength * 0.85D)
                            .m_82549_(tangential.m_82490_(curveStrength * 0.42D));
                    next = current.m_82490_(slowFactor).m_82520_(influence.f_82479_, 0.02D, influence.f_82481_);
                }
            } else {
                // HUNDRED pulls inward more and swirls less than percent mode. For example,
                // HUNDRED's curve of 0.045 gives an inward scale of 0.01575 and a tangential scale
                // of 0.0117.
                double inwardScale = data.getMode() == MobPowerMode.HUNDRED ? curveStrength * 0.35D : curveStrength * 0.25D;
                double tangentialScale = data.getMode() == MobPowerMode.HUNDRED ? curveStrength * 0.26D : curveStrength * 0.32D;
                Vec3 influence = radial.m_82490_(inwardScale).m_82549_(tangential.m_82490_(tangentialScale));
                next = current.m_82490_(slowFactor).m_82520_(influence.f_82479_, 0.0D, influence.f_82481_);
            }

            // The horizontal cap is based on the incoming speed, but is never below 0.18.
            // QUESTION's factor of 1.45 allows a speed-up, while HUNDRED's 0.52 and the default
            // 0.82 force a slowdown.
            double maxHorizontal = Math.max(0.18D, current.m_165924_() * (data.getMode() == MobPowerMode.QUESTION ? 1.45D : data.getMode() == MobPowerMode.HUNDRED ? 0.52D : 0.82D));
            projectile.m_20256_(clampHorizontal(next, maxHorizontal, data.getMode() == MobPowerMode.QUESTION ? 0.88D : 0.45D));
            // f_19864_ is set on every entity whose velocity was replaced here, in all three
            // passes.
            projectile.f_19864_ = true;
            affected++;
        }
    }

    private static void driftItems(ServerPlayer player, AABB box, double radiusSq, IMobPlayerData data) {
        double strength = getFieldStrength(data);
        Vec3 focus = getFieldCenter(player);
        int affected = 0;

        // Items for which m_32063_() is true are excluded by the filter.
        for (ItemEntity item : player.m_284548_().m_6443_(ItemEntity.class, box, candidate -> candidate.m_6084_() && !candidate.m_32063_())) {
            if (affected >= MAX_DRIFT_ITEMS) {
                break;
            }

            if (focus.m_82557_(item.m_20182_()) > radiusSq) {
                continue;
            }

            Vec3 toCenter = focus.m_82546_(item.m_20182_());
            if (toCenter.m_82556_() < 1.0E-4D) {
                continue;
            }

            Vec3 radial = toCenter.m_82541_();
            int sign = ((item.m_19879_() ^ player.m_19879_()) & 1) == 0 ? 1 : -1;
            Vec3 tangential = new Vec3(-radial.f_82481_ * sign, 0.0D, radial.f_82479_ * sign);
            // At percent 50 (strength 0.5), inward is 0.026, swirl is 0.018, lift is 0.02 and
            // damping is 0.86.
            double inward = data.getMode() == MobPowerMode.QUESTION
                    ? 0.04D + 0.07D * strength
                    : data.getMode() == MobPowerMode.HUNDRED
                            ? 0.02D + 0.03D * strength
                            : 0.012D + 0.028D * strength;
            double swirl = data.getMode() == MobPowerMode.QUESTION
                    ? 0.02D + 0.022D * strength
                    : data.getMode() == MobPowerMode.HUNDRED
                            ? 0.014D + 0.02D * strength
                            : 0.01D + 0.016D * strength;
            double lift = data.getMode() == MobPowerMode.QUESTION
                    ? 0.08D + 0.06D * strength
                    : data.getMode() == MobPowerMode.HUNDRED
                            ? 0.028D + 0.03D * strength
                            : 0.01D + 0.02D * strength;
            double damping = data.getMode() == MobPowerMode.QUESTION ? 0.68D : data.getMode() == MobPowerMode.HUNDRED ? 0.8D : 0.86D;
            Vec3 next = item.m_20184_()
                    .m_82490_(damping)
                    .m_82549_(radial.m_82490_(inward))
                    .m_82549_(tangential.m_82490_(swirl));
            // Lift acts as a floor on vertical speed: downward or slow motion is raised to at
            // least lift, while faster upward motion is scaled by 0.52.
            next = new Vec3(next.f_82479_, Math.max(next.f_82480_ * 0.52D, lift), next.f_82481_);
            item.m_20256_(clampHorizontal(next, data.getMode() == MobPowerMode.QUESTION ? 0.52D : 0.24D, data.getMode() == MobPowerMode.QUESTION ? 0.42D : 0.18D));
            item.f_19864_ = true;
            affected++;
        }
    }

    private static void liftMobs(ServerPlayer player, AABB box, double radiusSq, IMobPlayerData data) {
        double strength = getFieldStrength(data);
        Vec3 focus = getFieldCenter(player);
        int affected = 0;
        int slowed = 0;
        // The cadence is read again here so that effect durations can be sized to the gap between
        // passes.
        int cadence = getCadence(data);

        // Mobs for which m_21525_() is true are excluded by the filter.
        for (Mob mob : player.m_284548_().m_6443_(Mob.class, box, candidate -> candidate.m_6084_() && !candidate.m_21525_())) {
            if (affected >= MAX_LIFTED_ENTITIES) {
                break;
            }

            Vec3 toCenter = focus.m_82546_(mob.m_20182_());
            double distanceSq = toCenter.m_82556_();
            if (distanceSq > radiusSq || distanceSq < 1.0E-4D) {
                continue;
            }

            Vec3 current = mob.m_20184_();
            Vec3 radial = toCenter.m_82541_();
            int sign = ((mob.m_19879_() ^ player.m_19879_()) & 1) == 0 ? 1 : -1;
            Vec3 tangential = new Vec3(-radial.f_82481_ * sign, 0.0D, radial.f_82479_ * sign);
            Vec3 lateral = radial.m_82490_(data.getMode() == MobPowerMode.QUESTION ? 0.04D + 0.05D * strength : 0.01D + 0.018D * strength)
                    .m_82549_(tangential.m_82490_(data.getMode() == MobPowerMode.QUESTION ? 0.02D + 0.012D * strength : 0.004D));
            // HUNDRED (strength 0.98) gives 0.094 + 0.055 = 0.149. QUESTION (strength 1.25) gives
            // 0.1075 + 0.14 = 0.2475.
            double lift = 0.045D + 0.05D * strength;
            if (data.getMode() == MobPowerMode.HUNDRED) {
                lift += 0.055D;
            }
            if (data.getMode() == MobPowerMode.QUESTION) {
                lift += 0.14D;
            }

            // Airborne mobs already rising faster than the lift are left alone
            if (mob.m_20096_() || current.f_82480_ <= lift + 0.04D) {
                double damping = data.getMode() == MobPowerMode.QUESTION ? 0.18D : data.getMode() == MobPowerMode.HUNDRED ? 0.48D : 0.7D;
                Vec3 next = new Vec3(
                        current.f_82479_ * damping + lateral.f_82479_,
                        Math.max(current.f_82480_ * (data.getMode() == MobPowerMode.QUESTION ? 0.24D : 0.6D), lift),
                        current.f_82481_ * damping + lateral.f_82481_
                );
                mob.m_20256_(clampHorizontal(next, data.getMode() == MobPowerMode.QUESTION ? 0.56D : 0.22D, data.getMode() == MobPowerMode.QUESTION ? 0.62D : 0.22D));
                // f_19789_ is reset to 0 on every mob this pass lifts.
                mob.f_19789_ = 0.0F;
                mob.f_19864_ = true;
                // In QUESTION mode, m_6710_ is given null and m_26573_ is called on m_21573_() for
                // each lifted mob.
                if (data.getMode() == MobPowerMode.QUESTION) {
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                }
                affected++;

                // Effects need QUESTION mode or a percent of at least 40, so HUNDRED with a low
                // percent gets none. They also need the mob inside 0.82 (QUESTION) or 0.5 of
                // radiusSq, and stop after MAX_SLOWED_MOBS.
                if (slowed < MAX_SLOWED_MOBS && (data.getMode() == MobPowerMode.QUESTION || data.getPercent() >= 40)
                        && distanceSq <= radiusSq * (data.getMode() == MobPowerMode.QUESTION ? 0.82D : 0.5D)) {
                    // The duration exceeds the cadence, so the effect lasts until the next pass.
                    // For example, percent 50 gives cadence 7, a duration of 13 and amplifier 0.
                    int duration = cadence + (data.getMode() == MobPowerMode.QUESTION ? 12 : 6);
                    int slowness = data.getMode() == MobPowerMode.QUESTION
                            ? 4
                            : data.getMode() == MobPowerMode.HUNDRED || data.getPercent() >= 80
                                    ? 1
                                    : 0;
                    mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, slowness, false, false, false));
                    if (data.getMode() == MobPowerMode.QUESTION) {
                        mob.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration + 16, 2, false, false, false));
                        mob.m_7292_(new MobEffectInstance(MobEffects.f_19620_, duration, 0, false, false, false));
                    }
                    slowed++;
                }
            }
        }
    }

    /**
     * This gating matches MobPresenceService, but with a different cadence table.
     */
    private static boolean shouldRunThisTick(ServerPlayer player, IMobPlayerData data) {
        int cadence = getCadence(data);
        return Math.floorMod(player.f_19797_ + player.m_19879_(), cadence) == 0;
    }

    private static Vec3 getFieldCenter(ServerPlayer player) {
        return player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);
    }

    /**
     * QUESTION returns 1, so its field runs every tick; percent below 20 runs every 10 ticks.
     */
    private static int getCadence(IMobPlayerData data) {
        if (data.getMode() == MobPowerMode.QUESTION) {
            return 1;
        }
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return 3;
        }
        int percent = data.getPercent();
        if (percent >= 80) {
            return 5;
        }
        if (percent >= 60) {
            return 6;
        }
        if (percent >= 40) {
            return 7;
        }
        if (percent >= 20) {
            return 8;
        }
        return 10;
    }

    /**
     * Public; returns whole-block radii from 8 up to 120 for QUESTION.
     */
    public static int getFieldRadius(IMobPlayerData data) {
        if (data.getMode() == MobPowerMode.QUESTION) {
            return 120;
        }
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return 58;
        }

        int percent = data.getPercent();
        if (percent >= 80) {
            return 32;
        }
        if (percent >= 60) {
            return 24;
        }
        if (percent >= 40) {
            return 18;
        }
        if (percent >= 20) {
            return 12;
        }
        return 8;
    }

    private static double getProjectileSlowFactor(IMobPlayerData data) {
        if (data.getMode() == MobPowerMode.QUESTION) {
            return 0.04D;
        }
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return 0.55D;
        }
        // At percent 50 this gives 0.84 − 0.12 = 0.72 of the current velocity kept.
        return 0.84D - 0.24D * getFieldStrength(data);
    }

    private static double getProjectileCurveStrength(IMobPlayerData data) {
        if (data.getMode() == MobPowerMode.QUESTION) {
            return 0.18D;
        }
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return 0.045D;
        }
        // At percent 50 this gives 0.004 + 0.012 = 0.016.
        return 0.004D + 0.024D * getFieldStrength(data);
    }

    /**
     * QUESTION returns 1.25, above the 0–1 range of percent mode, so formulas that use strength
     * grow past their percent maximums.
     */
    private static double getFieldStrength(IMobPlayerData data) {
        if (data.getMode() == MobPowerMode.QUESTION) {
            return 1.25D;
        }
        if (data.getMode() == MobPowerMode.HUNDRED) {
            return 0.98D;
        }
        return Math.max(0.0D, Math.min(1.0D, data.getPercent() / 100.0D));
    }

    /**
     * x and z are scaled together, keeping the direction, while y is clamped on its own; the
     * 1.0E-4 guard avoids dividing by a tiny length. For example, (0.3, 0.5, 0.4) with caps 0.25
     * and 0.45 has length 0.5 and scale 0.5, giving (0.15, 0.45, 0.2).
     */
    private static Vec3 clampHorizontal(Vec3 velocity, double maxHorizontal, double maxVertical) {
        double horizontalLength = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        double x = velocity.f_82479_;
        double z = velocity.f_82481_;
        if (horizontalLength > maxHorizontal && horizontalLength > 1.0E-4D) {
            double scale = maxHorizontal / horizontalLength;
            x *= scale;
            z *= scale;
        }
        double y = Math.max(-maxVertical, Math.min(maxVertical, velocity.f_82480_));
        return new Vec3(x, y, z);
    }
}
