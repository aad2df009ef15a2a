/*
 * Keeps shared static state for camera shake and a white screen flash. trigger() and
 * triggerFlash() raise that state, and the end-of-tick handler counts it down. While shake ticks
 * remain, the camera handler adds a random yaw and pitch offset. While impactTicks is positive,
 * the overlay handler draws a full-screen white rectangle after the hotbar.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.gui.ClientScreenOverlayGuard;

import java.util.Random;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientImpactFX {
    private ClientImpactFX() {}

    private static int shakeTicks = 0;
    private static float shakeStrength = 0f;

    private static int impactTicks = 0;
    private static float flashStrength = 0f;

    private static long lastFlashMs = 0L;
    private static final long SCALE_WINDOW_MS = 250L;

    private static final float MIN_STRENGTH = 0.20f;

    private static final int MAX_ALPHA = 110;
    private static final boolean WHITE_FRAME = true;

    private static final Random RNG = new Random();

    /**
     * Uses the larger of the current and new values, so a weak trigger never cuts short a stronger
     * shake. Any positive impact sets the flash to full for one tick.
     */
    public static void trigger(float strength, int shake, int impact) {
        shakeStrength = Math.max(shakeStrength, strength);
        shakeTicks = Math.max(shakeTicks, shake);

        if (impact > 0) {
            impactTicks = 1;
            flashStrength = Math.max(flashStrength, 1f);
        }
    }

    public static void triggerFlash(float baseStrength, int flashTicks) {
        long now = System.currentTimeMillis();
        long dt = now - lastFlashMs;

        // Flashes that come close together are dimmed. Example: a flash 125 ms after the last
        // gives t = 0.5 and scale 0.2 + 0.8 × 0.25 = 0.4. After 250 ms or more the scale is 1. The
        // first call has lastFlashMs = 0, so it always gets the full scale.
        float t = clamp((float) dt / (float) SCALE_WINDOW_MS, 0f, 1f);

        float scaled = MIN_STRENGTH + (1f - MIN_STRENGTH) * (t * t);
        float combined = clamp(baseStrength * scaled, 0f, 1f);

        flashStrength = Math.max(flashStrength, combined);

        // Caps the flash length at one tick no matter what flashTicks is.
        impactTicks = Math.max(impactTicks, Math.min(flashTicks, 1));

        lastFlashMs = now;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (shakeTicks > 0) shakeTicks--;

        // The strength is cleared one tick after impactTicks reaches zero. The overlay already
        // stops drawing when impactTicks is 0, so only a later re-trigger could see the old
        // strength.
        if (impactTicks > 0) {
            impactTicks--;
        } else {
            flashStrength = 0f;
        }

        shakeStrength *= 0.90f;
        if (shakeStrength < 0.01f) shakeStrength = 0f;
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        if (shakeTicks <= 0 || shakeStrength <= 0f) return;

        // Example: strength 2 with 6 ticks left gives amp 2 × 0.7 = 1.4, so yaw and pitch each
        // move by up to ±1.4.
        float t = shakeTicks / 12f;
        float amp = shakeStrength * (0.40f + 0.60f * t);

        float yaw = (RNG.nextFloat() - 0.5f) * 2f * amp;
        float pitch = (RNG.nextFloat() - 0.5f) * 2f * amp;

        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post event) {
        // Draws only after the hotbar overlay, so the flash is painted once per frame.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        if (impactTicks <= 0) return;

        if (ClientScreenOverlayGuard.suppressScreenOverlays()) return;

        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();

        int alpha = (int) (MAX_ALPHA * clamp(flashStrength, 0f, 1f));
        alpha = ClientScreenOverlayGuard.capAlpha(alpha);

        int color = (alpha << 24) | (WHITE_FRAME ? 0xFFFFFF : 0x000000);
        event.getGuiGraphics().m_280509_(0, 0, w, h, color);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
