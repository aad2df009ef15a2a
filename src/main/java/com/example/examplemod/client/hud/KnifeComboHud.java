/*
 * Shows the current combo step as a large centered number for 10 client ticks after each show()
 * call. The tick handler counts the timer down, and the post-hotbar render draws the number scaled
 * four times, slightly above the screen's center.
 */
package com.example.examplemod.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Minimal middle-screen numbered combo indicator.
 * Shows the combo step as a big number for 10 ticks.
 */
@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KnifeComboHud {
    private static int showTicks = 0;
    private static int step = 0;

    private KnifeComboHud() {
    }

    public static void show(int comboStep) {
        // Each call replaces the number and restarts the full timer, so the latest step always
        // wins.
        step = comboStep;
        showTicks = 10;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Ten END-phase ticks last half a second at the usual 20 ticks per second.
        if (showTicks > 0) showTicks--;
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // The hotbar check limits drawing to once per frame.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (showTicks <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        GuiGraphics gg = event.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        String txt = String.valueOf(step);
        int scale = 4;
        // The pose is saved here and restored after drawing, so the translate and scale do not
        // affect later HUD drawing.
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(w / 2.0f, h / 2.0f - 20.0f, 0.0f);
        gg.m_280168_().m_85841_(scale, scale, 1.0f);
        // Measured in unscaled units because the scale is already applied; a 6 px wide digit spans
        // 24 screen pixels, centered on the translated origin.
        int x = -mc.f_91062_.m_92895_(txt) / 2;
        gg.m_280614_(mc.f_91062_, Component.m_237113_(txt), x, 0, 0xFFFFFF, true);
        gg.m_280168_().m_85849_();
    }
}
