// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus so the mod can add HUD overlays; ids get the mod's namespace. */
public class RegisterGuiOverlaysEvent extends Event {
    private final String namespace;

    public RegisterGuiOverlaysEvent(String namespace) {
        this.namespace = namespace;
    }

    /** Adds an overlay drawn above all others. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ForgeGui.standinAddAboveAll(new NamedGuiOverlay(new ResourceLocation(namespace, id), overlay));
    }
}
