// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A full-screen GUI: laid out by init on opening, ticked, drawn each frame, given keys and clicks. */
public abstract class Screen {
    /** width: the screen width in GUI units. */
    public int f_96543_;
    /** height: the screen height in GUI units. */
    public int f_96544_;
    /** font: the font the screen draws with. */
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
    }

    /** Plain host step (setScreen): sizes the screen, forgets old widgets, and runs init. */
    public final void standinInit(Minecraft minecraft, int width, int height) {
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.f_96547_ = minecraft.f_91062_;
        widgets.clear();
        m_7856_();
    }

    /** init(): lays out the screen (adds its widgets). */
    protected void m_7856_() {
    }

    /** addRenderableWidget(widget): adds a widget that is drawn and clicked; returns it. */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** render(graphics, mouseX, mouseY, partialTick): draws the screen; the base draws the widgets. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.standinRender(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground(graphics): darkens what is behind the screen. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** tick(): runs once per client tick while the screen is open. */
    public void m_86600_() {
    }

    /** keyPressed(key, scanCode, modifiers): a key press; Escape closes a screen that allows it. True when handled. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** mouseClicked(x, y, button): a click; the base hands it to the widgets. True when handled. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            if (widget.standinClick(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    /** onClose(): closes this screen. */
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(null);
    }

    /** isPauseScreen(): whether a single-player game pauses while it is open. */
    public boolean m_7043_() {
        return true;
    }

    /** shouldCloseOnEsc(): whether Escape closes the screen. */
    public boolean m_6913_() {
        return true;
    }
}
