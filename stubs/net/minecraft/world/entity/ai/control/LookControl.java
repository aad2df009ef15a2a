// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns a mob's head toward a point, a limited angle per tick. */
public class LookControl {
    private final Mob mob;
    private Entity lookAt;
    private float maxYawChange;
    private float maxPitchChange;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt(entity, maxYawPerTick, maxPitchPerTick): looks at the entity's eyes. */
    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        this.lookAt = entity;
        this.maxYawChange = maxYaw;
        this.maxPitchChange = maxPitch;
    }

    /** One tick: turns the head (and the view) toward the target, then forgets it. */
    public void standinTick() {
        if (lookAt == null) {
            return;
        }
        double dx = lookAt.m_20185_() - mob.m_20185_();
        double dz = lookAt.m_20189_() - mob.m_20189_();
        double dy = (lookAt.m_20186_() + lookAt.m_20192_()) - (mob.m_20186_() + mob.m_20192_());
        float wantYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float wantPitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        float yaw = approach(mob.standinHeadYaw(), wantYaw, maxYawChange);
        mob.m_5616_(yaw);
        mob.m_146922_(yaw);
        mob.m_146926_(approach(mob.m_146909_(), wantPitch, maxPitchChange));
        lookAt = null;
    }

    private static float approach(float from, float to, float max) {
        float d = to - from;
        while (d < -180.0F) d += 360.0F;
        while (d >= 180.0F) d -= 360.0F;
        return from + Math.max(-max, Math.min(max, d));
    }
}
