package com.example.examplemod.client.hud;

/**
 * Client-side controller for short, soft "impact" flashes.
 *
 * <p>Call {@link #trigger(boolean, boolean, boolean)} from gameplay systems,
 * then the HUD overlay will render a full-screen translucent white flash.</p>
 */
public final class ImpactFlashController {

    private static final long WINDOW_MS = 250L;

    private static final float MIN_STRENGTH = 0.2f;

    private static final float MAX_ALPHA = 0.45f;

    private static final int FLASH_TICKS = 1;

    private static long lastFlashMs = 0L;
    private static float strength = 0.0f;
    private static int ticksLeft = 0;

    private ImpactFlashController() {}

    public static void trigger(boolean kill, boolean big, boolean milestone) {
        if (!kill && !big && !milestone) return;

        long now = System.currentTimeMillis();
        long dt = now - lastFlashMs;

        // Hits 250 ms or more apart flash at full strength; 125 ms apart, t=0.5 gives 0.4, or 0.65
        // for a kill.
        float t = clamp((float) dt / (float) WINDOW_MS, 0.0f, 1.0f);
        float scaled = MIN_STRENGTH + (1.0f - MIN_STRENGTH) * (t * t);

        if (kill) {
            // Kills intentionally punchier but still soft.
            scaled = clamp(scaled + 0.25f, 0.0f, 1.0f);
        }

        // Merge rapid hits: keep the strongest.
        strength = Math.max(strength, scaled);
        // strength survives one extra tick after ticksLeft reaches 0, so a hit within that gap
        // merges with the previous one.
        ticksLeft = FLASH_TICKS;
        lastFlashMs = now;
    }

    public static void clientTick() {
        if (ticksLeft > 0) {
            ticksLeft--;
        } else {
            // No active flash: reset accumulated strength.
            strength = 0.0f;
        }
    }

    public static float getAlpha() {
        if (ticksLeft <= 0) return 0.0f;

        // One-tick flash, scaled by the remaining ticks.
        float fade = (ticksLeft / (float) FLASH_TICKS);

        // With FLASH_TICKS at 1, fade is always 1, so the result is strength capped at 0.45.
        return Math.min(MAX_ALPHA, strength * fade);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
