// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * The game's own HUD overlays, in drawing order. They draw nothing, except the action bar
 * (overlay_message), which draws its text so a run can read it.
 */
public enum VanillaGuiOverlay {
    VIGNETTE("vignette"),
    HOTBAR("hotbar"),
    CROSSHAIR("crosshair"),
    PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"),
    FOOD_LEVEL("food_level"),
    AIR_LEVEL("air_level"),
    EXPERIENCE_BAR("experience_bar"),
    OVERLAY_MESSAGE("overlay_message", (gui, graphics, partialTick, width, height) -> {
        String text = gui.standinOverlayMessage();
        if (text != null) {
            graphics.m_280056_(gui.standinFont(), text, (width - gui.standinFont().m_92895_(text)) / 2, height - 68, 0xFFFFFFFF, true);
        }
    }),
    CHAT_PANEL("chat_panel");

    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String path) {
        this(path, (gui, graphics, partialTick, width, height) -> { });
    }

    VanillaGuiOverlay(String path, IGuiOverlay overlay) {
        this.overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", path), overlay);
    }

    public ResourceLocation id() {
        return overlay.id();
    }

    public NamedGuiOverlay type() {
        return overlay;
    }
}
