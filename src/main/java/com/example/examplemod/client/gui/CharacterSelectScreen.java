/*
 * Shows two side-by-side character cards and handles the player's pick. Clicking the CHARA card
 * sends a CharacterSelectC2SPacket("chara") through ModNetworking.CHANNEL. Clicking the MOB card
 * only starts a short "not ready" message. m_88315_ recomputes the card rectangles on every render
 * and stores them in fields, and m_6375_ reads those fields to test clicks. The screen does not
 * close itself when a card is clicked: m_86600_ closes it once ClientCharacterState.hasSelected()
 * turns true.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.character.ClientCharacterState;
import com.example.examplemod.network.CharacterSelectC2SPacket;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CharacterSelectScreen extends Screen {
    /**
     * These card bounds are written by m_88315_ on each render and read by m_6375_. They stay zero
     * until the first render, so a click before that hits only the point (0,0).
     */
    private int charaX0;
    private int charaY0;
    private int charaX1;
    private int charaY1;
    private int mobX0;
    private int mobY0;
    private int mobX1;
    private int mobY1;
    /**
     * Counts down by one per m_86600_ call. While it is positive, the "not ready" line is drawn
     * below the MOB card.
     */
    private int disabledFeedbackTicks = 0;

    public CharacterSelectScreen() {
        super(Component.m_237113_("DETERMINANT"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return ClientCharacterState.hasSelected();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Until a selection exists, key code 256 is consumed here and never reaches the
        // superclass. Every other key passes through.
        if (!ClientCharacterState.hasSelected() && keyCode == 256) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_86600_() {
        if (disabledFeedbackTicks > 0) disabledFeedbackTicks--;
        // Closing needs both a selection and a non-null f_91074_, so the screen stays open until
        // both hold.
        if (ClientCharacterState.hasSelected() && Minecraft.m_91087_().f_91074_ != null) {
            this.m_7379_();
        }
    }

    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gui);
        // The requested alpha of 60 goes through cappedArgb, so the backdrop can never be more
        // opaque than MAX_SCREEN_ALPHA allows.
        gui.m_280509_(0, 0, this.f_96543_, this.f_96544_, ClientScreenOverlayGuard.cappedArgb(60, 0x000000));
        this.drawCentered(gui, "DETERMINANT", this.f_96543_ / 2, 34, 0xFFFFFFFF);
        this.drawCentered(gui, "Choose who answers.", this.f_96543_ / 2, 56, 0xFFB0B0B0);

        // The card width is half the screen minus margins, limited to 170..260. For example, width
        // 480 gives (480-80)/2 = 200, so totalW = 424 and startX = 28.
        int cardW = Math.min(260, Math.max(170, (this.f_96543_ - 80) / 2));
        int cardH = 138;
        int gap = 24;
        int totalW = cardW * 2 + gap;
        int startX = (this.f_96543_ - totalW) / 2;
        // The cards are vertically centred but never placed above y=86, which keeps them clear of
        // the subtitle drawn at y=56.
        int y = Math.max(86, (this.f_96544_ - cardH) / 2);

        this.charaX0 = startX;
        this.charaY0 = y;
        this.charaX1 = startX + cardW;
        this.charaY1 = y + cardH;
        this.mobX0 = this.charaX1 + gap;
        this.mobY0 = y;
        this.mobX1 = mobX0 + cardW;
        this.mobY1 = y + cardH;

        boolean charaHover = this.inside(mouseX, mouseY, charaX0, charaY0, charaX1, charaY1);
        boolean mobHover = this.inside(mouseX, mouseY, mobX0, mobY0, mobX1, mobY1);

        this.drawCard(gui, charaX0, charaY0, charaX1, charaY1, charaHover,
                "CHARA", "Playable", "Precision / LOVE / Real Knife", true);
        this.drawCard(gui, mobX0, mobY0, mobX1, mobY1, mobHover,
                "MOB", "Locked", "Psychic pressure / Coming Soon", false);
        if (disabledFeedbackTicks > 0) {
            this.drawCentered(gui, "That answer is not ready.", this.f_96543_ / 2, mobY1 + 18, 0xFF999999);
        }
        this.drawCentered(gui, "This choice is saved. Use /det character reset to change it.", this.f_96543_ / 2, this.f_96544_ - 28, 0xFF777777);

        super.m_88315_(gui, mouseX, mouseY, partialTick);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here. Every other button goes to the superclass.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        // The double coordinates are truncated by the int casts. The cards are 24 pixels apart, so
        // at most one rectangle can match.
        if (this.inside((int)mouseX, (int)mouseY, charaX0, charaY0, charaX1, charaY1)) {
            // Nothing closes the screen here. It closes in m_86600_ once the selection is
            // reflected in ClientCharacterState.
            ModNetworking.CHANNEL.sendToServer(new CharacterSelectC2SPacket("chara"));
            return true;
        }
        if (this.inside((int)mouseX, (int)mouseY, mobX0, mobY0, mobX1, mobY1)) {
            // Each click restarts the message for 45 m_86600_ calls instead of adding to the time
            // left.
            disabledFeedbackTicks = 45;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void drawCard(GuiGraphics gui, int x0, int y0, int x1, int y1, boolean hover, String title, String status, String description, boolean playable) {
        int fill = playable ? 0xFF050505 : 0xFF161616;
        // The playable card gets a red border that brightens on hover. The locked card keeps a
        // grey border whatever the hover state.
        int border = playable ? (hover ? 0xFFFF3030 : 0xFF9B1111) : 0xFF555555;
        gui.m_280509_(x0, y0, x1, y1, fill);
        this.drawBorder(gui, x0, y0, x1, y1, border);
        if (playable && hover) {
            // The hover effect draws a 1-pixel translucent red line every 9 pixels from y0+7,
            // inset 2 pixels from each side.
            for (int yy = y0 + 7; yy < y1; yy += 9) {
                gui.m_280509_(x0 + 2, yy, x1 - 2, yy + 1, 0x33FF0000);
            }
            gui.m_280509_(x0 + 10, y0 + 9, x1 - 10, y0 + 11, 0x55FF0000);
        }
        int centerX = (x0 + x1) / 2;
        this.drawCentered(gui, title, centerX, y0 + 24, playable ? 0xFFFFFFFF : 0xFF999999);
        this.drawCentered(gui, status, centerX, y0 + 54, playable ? 0xFFFF3333 : 0xFF777777);
        this.drawCentered(gui, description, centerX, y0 + 84, playable ? 0xFFE8E8E8 : 0xFF888888);
        this.drawCentered(gui, playable ? "Select" : "Coming Soon", centerX, y1 - 28, playable ? (hover ? 0xFFFF6060 : 0xFFDDDDDD) : 0xFF666666);
    }

    private void drawBorder(GuiGraphics gui, int x0, int y0, int x1, int y1, int color) {
        gui.m_280509_(x0, y0, x1, y0 + 2, color);
        gui.m_280509_(x0, y1 - 2, x1, y1, color);
        gui.m_280509_(x0, y0, x0 + 2, y1, color);
        gui.m_280509_(x1 - 2, y0, x1, y1, color);
    }

    private void drawCentered(GuiGraphics gui, String text, int x, int y, int color) {
        // The text is centred by subtracting half the font width from x. The integer division
        // means odd widths land half a pixel left of centre.
        gui.m_280614_(this.f_96547_, Component.m_237113_(text), x - this.f_96547_.m_92895_(text) / 2, y, color, false);
    }

    private boolean inside(int x, int y, int x0, int y0, int x1, int y1) {
        // All four edges are inclusive, so a point exactly on x1 or y1 counts as inside.
        return x >= x0 && x <= x1 && y >= y0 && y <= y1;
    }
}
