/*
 * set turns a camera look lock on or off and seeds the smoothing angles from the player's current
 * rotation. On each camera-angle event while enabled, the view eases 35% of the remaining distance
 * toward the target, and the result is written both to the camera and to the player's rotation. It
 * yields entirely while CutsceneManager reports a cutscene.
 */
package com.example.examplemod.client.cutscene;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientLookLock {

    private ClientLookLock() {}

    private static boolean enabled = false;
    private static float lockYaw = 0f;
    private static float lockPitch = 0f;
    private static float smoothYaw = 0f;
    private static float smoothPitch = 0f;

    public static void set(boolean on, float yawDeg, float pitchDeg) {
        enabled = on;
        lockYaw = yawDeg;
        // Pitch targets are limited to -80..80 degrees.
        lockPitch = Mth.m_14036_(pitchDeg, -80f, 80f);

        Minecraft mc = Minecraft.m_91087_();
        // With no player loaded, smoothing continues from the previous angles.
        if (mc.f_91074_ != null) {
            smoothYaw = mc.f_91074_.m_146908_();
            smoothPitch = mc.f_91074_.m_146909_();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        if (!enabled) return;
        // During a cutscene the smoothing state is left untouched, so it resumes from where it
        // stopped.
        if (CutsceneManager.isActive()) return;

        // Shortest-path interpolation for yaw to avoid 359->0 snap
        smoothYaw = rotLerp(smoothYaw, lockYaw, 0.35f);
        smoothPitch = Mth.m_14179_(0.35f, smoothPitch, lockPitch);

        e.setYaw(smoothYaw);
        e.setPitch(smoothPitch);
        e.setRoll(0f);

        // Snap actual player rotation to match
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_146922_(smoothYaw);
            mc.f_91074_.m_146926_(smoothPitch);
            mc.f_91074_.m_5616_(smoothYaw);
            mc.f_91074_.m_5618_(smoothYaw);
        }
    }

    private static float rotLerp(float current, float target, float f) {
        // The difference is wrapped before scaling. From 350 toward 10 the step uses +20 rather
        // than -340, giving 357.
        float delta = Mth.m_14177_(target - current);
        return current + delta * f;
    }
}
