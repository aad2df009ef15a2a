package com.example.examplemod.client;

import net.minecraft.client.Minecraft;

/**
 * Client-only timer used to temporarily suppress left-arm rendering.
 */
public final class ClientLeftArmHide {
    private ClientLeftArmHide() {}

    private static int hideLeftArmUntilClientTick = 0;

    public static void hideForTicks(int ticks) {
        int now = (int) Minecraft.m_91087_().f_91073_.m_46467_();
        // Keeps the later deadline, so a short request never ends an active hide early. For
        // example, a deadline of 120 at time 100 with 5 ticks stays 120.
        hideLeftArmUntilClientTick = Math.max(hideLeftArmUntilClientTick, now + ticks);
    }

    public static boolean shouldHide() {
        // Returns false when no world is loaded.
        if (Minecraft.m_91087_().f_91073_ == null) return false;
        int now = (int) Minecraft.m_91087_().f_91073_.m_46467_();
        return now < hideLeftArmUntilClientTick;
    }
}
