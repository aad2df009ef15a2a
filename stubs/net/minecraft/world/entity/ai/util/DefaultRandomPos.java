// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Picks random places for a mob to walk to. */
public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /**
     * getPosAway(mob, range, vertical, from): a random point within range of the mob on the side
     * away from the given point, or null when the mob stands on that point.
     */
    public static Vec3 m_148407_(PathfinderMob mob, int range, int vertical, Vec3 from) {
        Vec3 away = mob.m_20182_().m_82546_(from);
        double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        if (len < 1.0E-4D) {
            return null;
        }
        double angle = Math.atan2(away.f_82481_, away.f_82479_) + (mob.m_217043_().m_188500_() - 0.5D) * Math.PI * 0.5D;
        double dist = range * (0.5D + mob.m_217043_().m_188500_() * 0.5D);
        double dy = (mob.m_217043_().m_188500_() * 2.0D - 1.0D) * vertical * 0.25D;
        return new Vec3(mob.m_20185_() + Math.cos(angle) * dist, mob.m_20186_() + dy, mob.m_20189_() + Math.sin(angle) * dist);
    }
}
