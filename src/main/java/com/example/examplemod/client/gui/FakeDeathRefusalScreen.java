/*
 * Plays a timed, non-interactive death sequence. age advances once per m_86600_ call, and the
 * screen sets the current screen to null once age reaches durationTicks. First a "You Died!"
 * screen appears with two disabled buttons. From tick 15 its titles glitch, from tick 35 "But it
 * refused." fades in, and from tick 55 a cracked heart is drawn. Rendering uses age plus
 * partialTick, so the phases change smoothly between calls. A short duration ends the sequence
 * before its later phases.
 */
package com.example.examplemod.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class FakeDeathRefusalScreen extends Screen {
    private static final int DEATH_GLITCH_TICK = 15;
    private static final int REFUSAL_TICK = 35;
    private static final int SOUL_TICK = 55;

    private final int durationTicks;
    private final long seed;
    private int age;

    public FakeDeathRefusalScreen(int durationTicks, long seed) {
        super(Component.m_237113_("You Died!"));
        // The requested duration goes through Mth.m_14045_ with bounds 20 and 120.
        this.durationTicks = Mth.m_14045_(durationTicks, 20, 120);
        this.seed = seed;
    }

    @Override
    protected void m_7856_() {
        // Buttons are shown but cannot be pressed.
        addDisabledButton("Respawn", this.f_96543_ / 2 - 102, this.f_96544_ / 4 + 72);
        addDisabledButton("Title Screen", this.f_96543_ / 2 + 2, this.f_96544_ / 4 + 72);
    }

    private void addDisabledButton(String text, int x, int y) {
        Button button = Button.m_253074_(Component.m_237113_(text), ignored -> { })
                .m_252987_(x, y, 100, 20)
                .m_253136_();
        // Setting f_93623_ to false on each button means the click handler, which is empty anyway,
        // is not what keeps the buttons from being used.
        button.f_93623_ = false;
        this.m_142416_(button);
    }

    @Override
    public void m_86600_() {
        age++;
        if (age >= durationTicks) {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        float t = age + partialTick;
        // The faint backdrop is drawn only when the global overlay switch is off.
        if (!com.example.examplemod.client.gui.ClientScreenOverlayGuard.disableAllScreenOverlays) gui.m_280509_(0, 0, this.f_96543_, this.f_96544_, com.example.examplemod.client.gui.ClientScreenOverlayGuard.cappedArgb(60, 0x000000));

        if (t < REFUSAL_TICK) {
            renderFakeDeath(gui, t);
            // The superclass renders the disabled buttons only during the fake-death phase, so
            // they disappear at the refusal phase.
            super.m_88315_(gui, mouseX, mouseY, partialTick);
        } else if (t < SOUL_TICK) {
            renderRefusal(gui, t);
        } else {
            renderSoul(gui, t);
        }
    }

    private void renderFakeDeath(GuiGraphics gui, float t) {
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 4;
        if (t < DEATH_GLITCH_TICK) {
            drawCentered(gui, "You Died!", cx, y, 0xFFFF5555);
            return;
        }
        // The glitch title changes every 3 ticks after tick 15 and cycles through five strings.
        // For example, t=24 gives phase 3, "Outcome rejected".
        int phase = (int)((t - DEATH_GLITCH_TICK) / 3.0f);
        String title = switch (phase % 5) {
            case 0 -> "You Di_d";
            case 1 -> "Result: Death";
            case 2 -> "Result: Invalid";
            case 3 -> "Outcome rejected";
            default -> "Write denied";
        };
        // Addition binds tighter than &, so this is ((seed + phase*17) & 3) - 1, which lies in
        // -1..2. For example, with seed 0: phase 0 gives -1, phase 1 gives 0, and phase 2 gives 1.
        int jitter = ((int)seed + phase * 17 & 3) - 1;
        drawCentered(gui, title, cx + jitter, y, phase % 2 == 0 ? 0xFFFF7777 : 0xFFFFFFFF);
        drawCentered(gui, "process returned nonzero outcome", cx - jitter, y + 22, 0xFFB8B8B8);

        // The tear line steps down 6 pixels per phase and repeats every 4 phases.
        int tearY = y + 48 + (phase % 4) * 6;
        gui.m_280509_(cx - 118, tearY, cx + 118, tearY + 1, 0x88FF2020);
        gui.m_280509_(cx - 75 + jitter * 8, tearY + 5, cx + 92, tearY + 6, 0x66FFFFFF);
    }

    private void renderRefusal(GuiGraphics gui, float t) {
        // u is the progress through the refusal phase, measured over the 20 ticks between
        // REFUSAL_TICK and SOUL_TICK.
        float u = Mth.m_14036_((t - REFUSAL_TICK) / (float)(SOUL_TICK - REFUSAL_TICK), 0.0f, 1.0f);
        // The fade runs 2.4 times faster than u. For example, t=40 gives u=0.25 and an alpha of
        // 255*0.6 = 153. The alpha reaches 255 once u*2.4 reaches 1.
        int alpha = Mth.m_14045_((int)(255.0f * Math.min(1.0f, u * 2.4f)), 0, 255);
        int color = (alpha << 24) | 0x00E8E8E8;
        drawCentered(gui, "But it refused.", this.f_96543_ / 2, this.f_96544_ / 2 - 4, color);
    }

    private void renderSoul(GuiGraphics gui, float t) {
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        float pulse = 0.5f + 0.5f * Mth.m_14031_(t * 0.45f);

        // This repeats the refusal line in semi-transparent form above the heart.
        drawCentered(gui, "But it refused.", cx, cy - 54, 0x88E8E8E8);

        // Two mirrored halves form a crude heart.
        drawSoulHalf(gui, cx - 6, cy, -1, 0xCCAA0505);
        drawSoulHalf(gui, cx + 6, cy, 1, 0xCCAA0505);

        // Jagged crack down the middle, plus a pulsing glow.
        gui.m_280509_(cx - 1, cy - 17, cx + 1, cy - 10, 0xFFFFFFFF);
        gui.m_280509_(cx + 1, cy - 10, cx + 3, cy - 3, 0xFFFFE0D0);
        gui.m_280509_(cx - 2, cy - 3, cx, cy + 8, 0xFFFFFFFF);
        gui.m_280509_(cx, cy + 8, cx + 2, cy + 19, 0xFFFF3030);

        // The glow's alpha is computed as 70 + pulse*70 and passed through m_14045_ with bounds 0
        // and 150.
        int glow = Mth.m_14045_((int)(70.0f + pulse * 70.0f), 0, 150);
        gui.m_280509_(cx - 3, cy - 3, cx + 3, cy + 3, (glow << 24) | 0x00FFF6E8);
    }

    private void drawSoulHalf(GuiGraphics gui, int cx, int cy, int side, int color) {
        // dir mirrors every horizontal offset, so the two halves drawn at cx-6 and cx+6 are
        // reflections of each other.
        int dir = side < 0 ? -1 : 1;
        gui.m_280509_(cx - 3, cy - 18, cx + 3, cy - 10, color);
        gui.m_280509_(cx - 7 * dir, cy - 10, cx + 5 * dir, cy - 2, color);
        gui.m_280509_(cx - 8 * dir, cy - 2, cx + 4 * dir, cy + 7, color);
        gui.m_280509_(cx - 6 * dir, cy + 7, cx + 3 * dir, cy + 15, color);
        gui.m_280509_(cx - 3 * dir, cy + 15, cx + 1 * dir, cy + 21, color);
    }

    private void drawCentered(GuiGraphics gui, String text, int x, int y, int color) {
        gui.m_280614_(this.f_96547_, Component.m_237113_(text), x - this.f_96547_.m_92895_(text) / 2, y, color, false);
    }
}
