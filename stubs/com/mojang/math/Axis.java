// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that makes quaternions from angles. */
@FunctionalInterface
public interface Axis {
    /** XP: the positive x axis (pitch). */
    Axis f_252529_ = deg -> new Quaternionf().rotationX((float) Math.toRadians(deg));
    /** YP: the positive y axis (yaw). */
    Axis f_252436_ = deg -> new Quaternionf().rotationY((float) Math.toRadians(deg));
    /** ZP: the positive z axis (roll). */
    Axis f_252403_ = deg -> new Quaternionf().rotationZ((float) Math.toRadians(deg));

    /** rotationDegrees(deg): the rotation by that many degrees about this axis. */
    Quaternionf m_252977_(float degrees);
}
