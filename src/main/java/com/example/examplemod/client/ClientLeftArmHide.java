/*
 * Hides the left arm until a tick deadline in the current level's game time. The deadline is tied
 * to the level it was set in, so a new world never inherits it.
 */
package com.example.examplemod.client;

import net.minecraft.client.Minecraft;

import java.lang.ref.WeakReference;

/**
 * Client-only timer used to temporarily suppress left-arm rendering.
 */
public final class ClientLeftArmHide {
    private ClientLeftArmHide() {}

    /**
     * The deadline in level game time, cast to int.
     */
    private static int hideLeftArmUntilClientTick = 0;
    /**
     * Held weakly so that an unloaded level can still be collected.
     */
    private static WeakReference<Object> hideLevel = new WeakReference<>(null);

    /**
     * Must be called while a level is loaded.
     */
    public static void hideForTicks(int ticks) {
        Object level = Minecraft.m_91087_().f_91073_;
        int now = (int) Minecraft.m_91087_().f_91073_.m_46467_();
        // A different level resets the deadline before the new request is applied.
        if (hideLevel.get() != level) {
            hideLeftArmUntilClientTick = 0;
            hideLevel = new WeakReference<>(level);
        }
        // Overlapping requests keep the later deadline. With now at 100, an existing deadline of
        // 130 and a request of 10 ticks, 130 stays.
        hideLeftArmUntilClientTick = Math.max(hideLeftArmUntilClientTick, now + ticks);
    }

    public static boolean shouldHide() {
        if (Minecraft.m_91087_().f_91073_ == null) return false;
        if (hideLevel.get() != Minecraft.m_91087_().f_91073_) return false;
        int now = (int) Minecraft.m_91087_().f_91073_.m_46467_();
        return now < hideLeftArmUntilClientTick;
    }
}
