// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks a mob toward a point: straight at it, a little each tick. */
public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speedModifier): starts walking to the point; true when a way was set. */
    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        return true;
    }

    /** stop(): forgets the point. */
    public void m_26573_() {
        this.target = null;
    }

    /** One tick: turns toward the point and sets the mob's horizontal motion; stops within half a block. */
    public void standinTick() {
        if (target == null) {
            return;
        }
        double dx = target.f_82479_ - mob.m_20185_();
        double dz = target.f_82481_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5D) {
            target = null;
            return;
        }
        double speed = mob.m_21133_(Attributes.f_22279_) * speedModifier * 2.0D;
        double step = Math.min(speed, dist);
        Vec3 motion = mob.m_20184_();
        mob.m_20334_(dx / dist * step, motion.f_82480_, dz / dist * step);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        mob.m_146922_(yaw);
        mob.m_5618_(yaw);
        if (mob.f_19862_ && mob.m_20096_()) {
            mob.m_20334_(mob.m_20184_().f_82479_, 0.42D, mob.m_20184_().f_82481_);
        }
    }
}
