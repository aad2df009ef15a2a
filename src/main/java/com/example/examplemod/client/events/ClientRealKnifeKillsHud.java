/*
 * Shows a "KILL STREAK: n" message when a streak arrives and starts a 30-tick countdown. At the
 * end of each client tick it decrements the countdown and, on reaching zero, replaces the message
 * with an empty component.
 */
package com.example.examplemod.client.events;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientRealKnifeKillsHud {

    private ClientRealKnifeKillsHud() {
    }

    /**
     * Each onKills call restarts this at 30, so a fresh streak extends the display.
     */
    private static int showTicks = 0;
    private static int lastStreak = 0;

    public static void onKills(int streak) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }

        lastStreak = streak;
        showTicks = 30;

        mc.f_91065_.m_93063_(Component.m_237113_("KILL STREAK: " + streak), false);
        System.out.println("[Determinant] Kill streak = " + streak);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (showTicks <= 0) {
            return;
        }

        // Set to 30, the countdown hits zero on the 30th end-phase tick, and that tick clears the
        // message.
        showTicks--;

        if (showTicks == 0) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                // The message is cleared only if a player is present; the streak value is reset
                // either way.
                mc.f_91065_.m_93063_(Component.m_237119_(), false);
            }
            lastStreak = 0;
        }
    }
}
