/*
 * Holds the shared rules for full-screen overlays. A public static switch, currently true,
 * suppresses them. So does an active Chara explosion cinematic, or a FakeDeathRefusalScreen being
 * the open screen. Separately, it caps overlay alpha at MAX_SCREEN_ALPHA.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.fx.ClientCharaExplosionVfx;

import net.minecraft.client.Minecraft;

public final class ClientScreenOverlayGuard {
    // Global master switch for full-screen overlays.
    public static boolean disableAllScreenOverlays = true;

    // Upper bound for the alpha of any screen overlay.
    public static final int MAX_SCREEN_ALPHA = 60;

    private ClientScreenOverlayGuard() {}

    public static boolean charaCinematicActive() {
        Minecraft mc = Minecraft.m_91087_();
        // The open-screen check uses instanceof, so it is false when no screen is open.
        return ClientCharaExplosionVfx.isCinematicActive() || mc.f_91080_ instanceof com.example.examplemod.client.gui.FakeDeathRefusalScreen;
    }

    public static boolean suppressScreenOverlays() {
        return disableAllScreenOverlays || charaCinematicActive();
    }

    public static boolean suppressLongScreenOverlays() {
        return disableAllScreenOverlays || charaCinematicActive();
    }

    public static boolean allowImpactFrameOverlay() {
        return true;
    }

    public static int capAlpha(int alpha) {
        return Math.max(0, Math.min(MAX_SCREEN_ALPHA, alpha));
    }

    public static int cappedArgb(int alpha, int rgb) {
        // The alpha is clamped to 0..60 and placed in the top byte. For example, cappedArgb(200,
        // 0xFF0000) gives 0x3CFF0000.
        return (capAlpha(alpha) << 24) | (rgb & 0xFFFFFF);
    }
}
