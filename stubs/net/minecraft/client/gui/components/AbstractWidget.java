// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget on a screen: a box with a message, drawn and clicked. */
public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Component message;
    /** active: whether the widget reacts to clicks. */
    public boolean f_93623_ = true;
    protected boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Draws the box and its message centred. */
    public void standinRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        graphics.m_280509_(x, y, x + width, y + height, f_93623_ ? 0xFF555555 : 0xFF2A2A2A);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y + (height - 8) / 2,
                f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** A left click inside an active, visible widget presses it; true when it did. */
    public boolean standinClick(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !visible || button != 0) {
            return false;
        }
        if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) {
            return false;
        }
        onPress();
        return true;
    }

    protected abstract void onPress();
}
