// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The HUD drawn as a list of overlays (vanilla ones first, then those registered by mods). */
public class ForgeGui extends Gui {
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) {
            OVERLAYS.add(vanilla.type());
        }
    }

    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    /** Plain host helper: adds an overlay on top of all others (RegisterGuiOverlaysEvent.registerAboveAll). */
    public static void standinAddAboveAll(NamedGuiOverlay overlay) {
        OVERLAYS.add(overlay);
    }

    /** Plain host helper: every overlay, in drawing order. */
    public static List<NamedGuiOverlay> standinOverlays() {
        return List.copyOf(OVERLAYS);
    }

    /** Plain host helper: the GUI font. */
    public Font standinFont() {
        return minecraft.f_91062_;
    }

    /** Plain host step: draws each overlay between RenderGuiOverlayEvent.Pre and Post (Post skipped when Pre was cancelled). */
    public void standinRender(GuiGraphics graphics, float partialTick) {
        Window window = minecraft.m_91268_();
        int width = window.m_85445_();
        int height = window.m_85446_();
        for (NamedGuiOverlay overlay : List.copyOf(OVERLAYS)) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, overlay))) {
                continue;
            }
            overlay.overlay().render(this, graphics, partialTick, width, height);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, overlay));
        }
    }
}
