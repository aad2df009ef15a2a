/*
 * Draws a full-screen white flash at the opacity given by ImpactFlashController.getAlpha(), scaled
 * to 0–255 and limited by the overlay guard's alpha cap, with blending on only for the fill.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.gui.ClientScreenOverlayGuard;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** Draws a short white screen flash. */
public final class ImpactFlashOverlay {

    private ImpactFlashOverlay() {}

    public static void render(ForgeGui gui, GuiGraphics gfx, float partialTick) {
        float alpha = ImpactFlashController.getAlpha();
        // No drawing happens while the controller has no flash ticks left.
        if (alpha <= 0f) return;
        // Skip the flash while screen overlays are suppressed.
        if (ClientScreenOverlayGuard.suppressScreenOverlays()) return;

        Minecraft mc = Minecraft.m_91087_();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        // The controller caps alpha at 0.45, so at most 114 goes into capAlpha.
        int a = ClientScreenOverlayGuard.capAlpha((int) (alpha * 255.0f));
        int color = (a << 24) | 0x00FFFFFF;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        gfx.m_280509_(0, 0, w, h, color);
        RenderSystem.disableBlend();
    }
}
