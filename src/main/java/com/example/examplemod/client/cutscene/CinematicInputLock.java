/*
 * start pins the player to a pose snapshot, zeroes mouse sensitivity and freezes at once.
 * onClientTick then reapplies the same freeze at the end of every client tick until ticksLeft runs
 * out or the player or level is gone. stop restores the saved sensitivity. The saved flag makes
 * only the first start in a run capture sensitivity, so calling start again while locked cannot
 * record the zero value as the one to restore.
 */
package com.example.examplemod.client.cutscene;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Undertale-style hard input lock:
 * - Sets mouse sensitivity to 0 (mouse input doesn't move camera)
 * - Forces all bound keys released every tick
 * - Keeps player position/rotation fixed vs snapshot
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CinematicInputLock {

    private CinematicInputLock() {}

    private static boolean active = false;
    private static int ticksLeft = 0;

    // saved options
    private static boolean saved = false;
    /**
     * Fallback restored when reading the current sensitivity throws.
     */
    private static double savedSensitivity = 0.5;

    // snapshot for pose pin
    private static double lockX, lockY, lockZ;
    private static float lockYaw;

    public static boolean isActive() {
        return active;
    }

    public static void start(int durationTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        active = true;
        // Durations of zero or less are raised to 1, so the lock always lasts at least one tick.
        ticksLeft = Math.max(1, durationTicks);

        if (!saved) {
            try {
                savedSensitivity = mc.f_91066_.m_231964_().m_231551_();
            } catch (Throwable ignored) {
                savedSensitivity = 0.5;
            }
            saved = true;
        }

        // snapshot pose
        lockX = mc.f_91074_.m_20185_();
        lockY = mc.f_91074_.m_20186_();
        lockZ = mc.f_91074_.m_20189_();
        // Only yaw is captured; hardFreeze forces pitch to 0 instead of keeping the player's
        // pitch.
        lockYaw = mc.f_91074_.m_146908_();

        // hard-freeze immediately
        try {
            mc.f_91066_.m_231964_().m_231514_(0.0); // mouse can't move camera
        } catch (Throwable ignored) {}

        hardFreeze(mc, mc.f_91074_);
    }

    /**
     * When nothing was saved, this only clears the flags and leaves sensitivity alone.
     */
    public static void stop() {
        Minecraft mc = Minecraft.m_91087_();
        active = false;
        ticksLeft = 0;

        if (saved) {
            try {
                mc.f_91066_.m_231964_().m_231514_(savedSensitivity);
            } catch (Throwable ignored) {}
            saved = false;
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!active) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Leaving the world ends the lock and restores sensitivity rather than acting on a missing
        // player.
        if (p == null || mc.f_91073_ == null) {
            stop();
            return;
        }

        // Keep sensitivity at zero each tick
        try {
            // Reapplied every tick, so any change made to the option while locked is overwritten.
            mc.f_91066_.m_231964_().m_231514_(0.0);
        } catch (Throwable ignored) {}

        // Enforce freeze each tick
        hardFreeze(mc, p);

        // For start(3), the END ticks count 3 to 2 to 1 to 0, and stop runs on the third tick
        // after start.
        ticksLeft--;
        if (ticksLeft <= 0) stop();
    }

    private static void hardFreeze(Minecraft mc, LocalPlayer p) {
        // Disable movement impulses
        p.f_20902_ = 0.0F;
        p.f_20900_ = 0.0F;

        // Disable jump/sneak
        p.m_6862_(false);
        p.m_20260_(false);

        // Release all bound keys
        releaseAllKeys(mc);

        // Zero horizontal velocity
        Vec3 dm = p.m_20184_();
        // Only horizontal velocity is cleared; the vertical part is kept before the position pin
        // below.
        p.m_20334_(0.0, dm.f_82480_, 0.0);

        p.f_19789_ = 0.0F;

        // Position pin
        p.m_6034_(lockX, lockY, lockZ);

        // Lock head/body rotation to snapshot
        p.m_146922_(lockYaw);
        p.m_5616_(lockYaw);
        p.m_5618_(lockYaw);
        p.m_146926_(0.0F);
    }

    /**
     * Clears the pressed state of the thirteen listed mappings each tick, so a key held since
     * before the lock does not keep driving input.
     */
    private static void releaseAllKeys(Minecraft mc) {
        setKey(mc.f_91066_.f_92085_, false);
        setKey(mc.f_91066_.f_92087_, false);
        setKey(mc.f_91066_.f_92086_, false);
        setKey(mc.f_91066_.f_92088_, false);

        setKey(mc.f_91066_.f_92089_, false);
        setKey(mc.f_91066_.f_92090_, false);
        setKey(mc.f_91066_.f_92091_, false);

        setKey(mc.f_91066_.f_92096_, false);
        setKey(mc.f_91066_.f_92095_, false);

        setKey(mc.f_91066_.f_92092_, false);
        setKey(mc.f_91066_.f_92094_, false);
        setKey(mc.f_91066_.f_92093_, false);
        setKey(mc.f_91066_.f_92097_, false);
    }

    private static void setKey(KeyMapping key, boolean down) {
        // Null mappings are skipped.
        if (key != null) key.m_7249_(down);
    }
}
