// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The in-game HUD. Keeps the action-bar message and how long it still shows. */
public class Gui {
    /** How many client ticks an action-bar message stays. */
    private static final int MESSAGE_TICKS = 60;

    protected final Minecraft minecraft;
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** setOverlayMessage(message, animateColour): shows a message above the hotbar (the action bar). */
    public void m_93063_(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.overlayMessageTime = MESSAGE_TICKS;
    }

    /** Plain host step (once per client tick): counts the action-bar message down. */
    public void standinTick() {
        if (overlayMessageTime > 0) {
            overlayMessageTime--;
        }
    }

    /** Plain host helper: the action-bar text still showing, or null. */
    public String standinOverlayMessage() {
        return overlayMessageTime > 0 && overlayMessage != null ? overlayMessage.getString() : null;
    }
}
