// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The view point: at the camera entity's eyes, turned by the angles of the last frame. */
public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yaw;
    private float pitch;
    private float roll;
    private final Quaternionf rotation = new Quaternionf();

    /** getPosition(): where the camera is. */
    public Vec3 m_90583_() {
        return position;
    }

    /** rotation(): the camera's orientation, used to turn billboards toward it. */
    public Quaternionf m_253121_() {
        return rotation;
    }

    /** Plain host step: places the camera at the entity's eyes, between last and this tick. */
    public void standinSetup(Entity entity, float partialTick) {
        if (entity == null) {
            return;
        }
        double eye = entity.m_146892_().f_82480_ - entity.m_20186_();
        double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick;
        double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick + eye;
        double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick;
        position = new Vec3(x, y, z);
        standinSetAngles(entity.m_146908_(), entity.m_146909_(), 0.0F);
    }

    /** Plain host step: sets the view angles (degrees) and the rotation made from them. */
    public void standinSetAngles(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        rotation.rotationYXZ((float) Math.toRadians(180.0F - yaw), (float) Math.toRadians(-pitch), (float) Math.toRadians(-roll));
    }

    public float standinYaw() {
        return yaw;
    }

    public float standinPitch() {
        return pitch;
    }

    public float standinRoll() {
        return roll;
    }
}
