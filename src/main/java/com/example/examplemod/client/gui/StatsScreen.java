/*
 * Pauseless screen that draws a centered black box with a white outline and shows the local
 * player's stats as centered text lines. Every value except name, HP, armor and the values read
 * from ClientCharacterState is derived from max health alone. If no player is present, only the
 * empty box is drawn before the base Screen rendering.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.character.ClientCharacterState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Undertale-style STATS screen.
 * Shows: name, LV, character, HP, ATK, DEF, kills and determination.
 */
public class StatsScreen extends Screen {

    public StatsScreen() {
        super(Component.m_237113_("STATS"));
    }

    @Override
    public boolean m_7043_() {
        // Keep the world running; it's a popup panel.
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        int width = this.f_96543_;
        int height = this.f_96544_;

        int boxWidth = 200;
        int boxHeight = 170;
        // Centers the fixed 200×170 box on the current screen size, using integer division.
        int x0 = (width - boxWidth) / 2;
        int y0 = (height - boxHeight) / 2;
        int x1 = x0 + boxWidth;
        int y1 = y0 + boxHeight;

        // Simple UT-ish box
        gui.m_280509_(x0, y0, x1, y1, 0xFF000000);
        gui.m_280509_(x0, y0, x1, y0 + 1, 0xFFFFFFFF);
        gui.m_280509_(x0, y1 - 1, x1, y1, 0xFFFFFFFF);
        gui.m_280509_(x0, y0, x0 + 1, y1, 0xFFFFFFFF);
        gui.m_280509_(x1 - 1, y0, x1, y1, 0xFFFFFFFF);

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            // Still lets the base screen render, so it keeps working when the player is missing.
            super.m_88315_(gui, mouseX, mouseY, partialTick);
            return;
        }

        float maxHp = player.m_21233_();
        float hp = player.m_21223_();
        // LV grows with max HP: one level per 2 extra health.
        // Each level is worth +0.5 ATK and +1 DEF.
        double extraHealth = maxHp - 20.0;
        // For example, max HP 30 gives 10 extra and LV 5, while max HP 25 gives 2.5, which
        // Math.round turns into 3. Anything at or below 20 clamps to 0.
        int lv = (int) Math.max(0, Math.round(extraHealth / 2.0));

        // ATK starts at 1, +0.5 per LV.
        double atkDisplay = 1.0 + 0.5 * lv;
        // DEF starts at armor, +1 per LV.
        int armor = player.m_21230_();
        int defDisplay = armor + lv;
        // Keep a kill count too (5 kills per LV).
        int kills = 5 * lv;

        // Layout
        int lineY = y0 + 16;
        // Eight lines at 14 px each, starting 16 px down, put the last line at y0 + 114, inside
        // the 170 px box.
        int lineStep = 14;

        int centerX = width / 2;

        drawCentered(gui, Component.m_237113_(player.m_7755_().getString() + "  LV " + lv), centerX, lineY);
        lineY += lineStep;
        drawCentered(gui, Component.m_237113_("CHARACTER " + ClientCharacterState.selected().displayName().toUpperCase()), centerX, lineY);
        lineY += lineStep;
        drawCentered(gui, Component.m_237113_("HP  " + (int) hp + " / " + (int) maxHp), centerX, lineY);
        lineY += lineStep;
        // String.format uses the default locale, so the decimal separator can differ between
        // systems.
        drawCentered(gui, Component.m_237113_("ATK " + String.format("%.1f", atkDisplay)), centerX, lineY);
        lineY += lineStep;
        drawCentered(gui, Component.m_237113_("DEF " + defDisplay), centerX, lineY);
        lineY += lineStep;
        drawCentered(gui, Component.m_237113_("KILLS " + kills), centerX, lineY);
        lineY += lineStep;
        drawCentered(gui, Component.m_237113_("DETERMINATION " + ClientCharacterState.determination()), centerX, lineY);
        lineY += lineStep;

        drawCentered(gui, Component.m_237113_("[Press ESC to close]"), centerX, lineY);

        super.m_88315_(gui, mouseX, mouseY, partialTick);
    }

    private void drawCentered(GuiGraphics gui, Component text, int centerX, int y) {
        // Measures in the screen's own font so each line is centered on centerX; a 40 px wide line
        // starts 20 px left of center.
        int w = this.f_96547_.m_92852_(text);
        gui.m_280614_(this.f_96547_, text, centerX - (w / 2), y, 0xFFFFFFFF, false);
    }
}
