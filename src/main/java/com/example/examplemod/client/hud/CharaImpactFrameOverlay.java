/*
 * Briefly flashes the whole screen with a tinted overlay lasting 1 to 3 ticks, optionally with a
 * dark red frame around the edges. trigger() sets the flash state unless the screen-overlay guard
 * refuses it or an 8-tick cooldown is still running. The client tick counts down both timers, and
 * the post-hotbar render fades the flash out in step with the remaining ticks.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.gui.ClientScreenOverlayGuard;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Tiny 1-3 tick screen flash with capped alpha and a global cooldown. */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CharaImpactFrameOverlay {
    /**
     * ticksLeft counts down the visible flash, maxTicks is its starting length for the fade ratio,
     * and cooldownTicks blocks new triggers.
     */
    private static int ticksLeft;
    private static int maxTicks;
    private static int cooldownTicks;
    private static int color = 0xFFFFFF;
    private static int maxAlpha = 78;
    private static boolean edgeFrame;

    private CharaImpactFrameOverlay() {}

    public static void triggerCrimson(int frames, int alpha) {
        // Crimson tint with the edge frame on.
        trigger(frames, alpha, 0xFF1A16, true);
    }

    /** Near-white flash with a faint warm tint. */
    public static void triggerWhiteCrimson(int frames, int alpha) {
        trigger(frames, alpha, 0xFFF0EA, true);
    }

    public static void trigger(int frames, int alpha, int rgb, boolean edges) {
        if (!ClientScreenOverlayGuard.allowImpactFrameOverlay()) return;
        // Triggers during the cooldown are dropped rather than queued, so flashes start at least 8
        // ticks apart.
        if (cooldownTicks > 0) return;
        maxTicks = Mth.m_14045_(frames, 1, 3);
        ticksLeft = maxTicks;
        cooldownTicks = 8;
        // Masks off any alpha byte from the caller, since alpha is combined separately at render
        // time.
        color = rgb & 0x00FFFFFF;
        maxAlpha = Mth.m_14045_(alpha, 0, 90);
        edgeFrame = edges;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ticksLeft > 0) ticksLeft--;
        if (cooldownTicks > 0) cooldownTicks--;
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post event) {
        // Draws once per frame, right after the hotbar overlay.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        if (ticksLeft <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // With 3 frames and alpha 90, the flash draws at 90, 60 and 30 as ticksLeft goes 3, 2, 1.
        float u = ticksLeft / (float) Math.max(1, maxTicks);
        int alpha = Mth.m_14045_((int) (maxAlpha * u), 0, 90);
        if (alpha <= 0) return;
        GuiGraphics gui = event.getGuiGraphics();
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();
        // Blending is switched on so the translucent fill mixes with the scene, and switched off
        // again afterwards.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        gui.m_280509_(0, 0, w, h, (alpha << 24) | color);
        if (edgeFrame) {
            // The edge frame stays 26 alpha stronger than the fill, capped at 120, so it remains
            // visible as the fill fades.
            int edge = Mth.m_14045_(alpha + 26, 0, 120);
            int edgeColor = (edge << 24) | 0x2A0000;
            // Scales with the smaller screen side; at a 480×270 GUI size the edge is 7 px thick,
            // and it is never thinner than 2.
            int thick = Math.max(2, Math.min(w, h) / 38);
            gui.m_280509_(0, 0, w, thick, edgeColor);
            gui.m_280509_(0, h - thick, w, h, edgeColor);
            gui.m_280509_(0, 0, thick, h, edgeColor);
            gui.m_280509_(w - thick, 0, w, h, edgeColor);
        }
        RenderSystem.disableBlend();
    }
}
