/*
 * Drives the client-side HUD for the Chara character through Forge events. Each client tick
 * advances ClientCharacterState, and while the override timer runs the vanilla health, armor,
 * food, XP and air bars are canceled. After the hotbar draws, a translucent panel shows
 * determination as a label, a bar and a reason or score line, plus a countdown while the override
 * is active. While the intro timer runs, the panel is drawn over a dark full-screen fade with
 * three centered lines.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.character.ClientCharacterState;
import com.example.examplemod.client.gui.ClientScreenOverlayGuard;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the static handlers on the Forge bus on the client side only.
 */
@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CharaHudOverlay {
    private CharaHudOverlay() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks only in the END phase, so the state advances once per client tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        ClientCharacterState.tick();
    }

    @SubscribeEvent
    public static void onPreOverlay(RenderGuiOverlayEvent.Pre event) {
        // Vanilla bars are hidden only while Chara is selected and the override timer is positive;
        // at other times they draw normally.
        if (!ClientCharacterState.isChara() || ClientCharacterState.absoluteTicks() <= 0) return;
        String path = event.getOverlay().id().m_135815_();
        // Loose filter on the overlay id path to hide the vanilla status bars.
        if (path.contains("player_health") || path.contains("armor") || path.contains("food") || path.contains("experience") || path.contains("air_level")) {
            // Canceling the Pre event stops that vanilla overlay from drawing this frame.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !ClientCharacterState.isChara()) return;
        // Draw once per frame, after the hotbar overlay.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        GuiGraphics gui = event.getGuiGraphics();
        // The intro is drawn first so the panel appears on top of its dark fill.
        if (ClientCharacterState.absoluteIntroTicks() > 0) {
            renderAbsoluteIntro(gui, mc, event.getWindow().m_85445_(), event.getWindow().m_85446_());
        }
        renderCharaHud(gui, mc);
    }

    private static void renderCharaHud(GuiGraphics gui, Minecraft mc) {
        int x = 10;
        int y = 10;
        int w = 178;
        // The extra 20 px fits the OVERRIDE and countdown lines at y + 52 and y + 62.
        int h = ClientCharacterState.absoluteTicks() > 0 ? 72 : 52;
        gui.m_280509_(x, y, x + w, y + h, 0x78000000);
        gui.m_280509_(x, y, x + w, y + 1, 0xFFFF2020);
        gui.m_280509_(x, y + h - 1, x + w, y + h, 0xFF661010);
        gui.m_280509_(x, y, x + 1, y + h, 0xFF661010);
        gui.m_280509_(x + w - 1, y, x + w, y + h, 0xFF661010);

        int determination = ClientCharacterState.determination();
        String label = determination >= 100 ? "DETERMINATION: OVERRIDE" : "DETERMINATION";
        // At 80 or more, (tickCount / 5) & 1 flips every 5 ticks, and subtracting 0x00202020 dims
        // white to 0xFFDFDFDF on alternate phases.
        int pulse = determination >= 80 ? ((mc.f_91074_.f_19797_ / 5) & 1) * 0x00202020 : 0;
        gui.m_280614_(mc.f_91062_, Component.m_237113_(label), x + 9, y + 8, 0xFFFFFFFF - pulse, false);

        int barX = x + 9;
        int barY = y + 25;
        int barW = w - 18;
        gui.m_280509_(barX, barY, barX + barW, barY + 7, 0xFF1A1A1A);
        // Integer scaling of the 160 px bar; determination 50 fills 160 × 50 / 100 = 80 px.
        int fill = barW * determination / 100;
        gui.m_280509_(barX, barY, barX + fill, barY + 7, determination >= 100 ? 0xFFFFFFFF : 0xFFFF2020);

        String reason = ClientCharacterState.lastDeterminationReason();
        if (!reason.isEmpty()) {
            gui.m_280614_(mc.f_91062_, Component.m_237113_("+" + reason), x + 9, y + 37, 0xFFFF7777, false);
        } else {
            gui.m_280614_(mc.f_91062_, Component.m_237113_(determination + " / 100"), x + 9, y + 37, 0xFFB8B8B8, false);
        }

        int absolute = ClientCharacterState.absoluteTicks();
        if (absolute > 0) {
            // Rounds ticks up to whole seconds, so 21 ticks shows 00:02 and 1250 ticks gives 63 s,
            // shown as 01:03.
            int s = (absolute + 19) / 20;
            String time = String.format("%02d:%02d", s / 60, s % 60);
            gui.m_280614_(mc.f_91062_, Component.m_237113_("OVERRIDE"), x + 9, y + 52, 0xFFFF4040, false);
            gui.m_280614_(mc.f_91062_, Component.m_237113_("CORRECTION WINDOW: " + time), x + 9, y + 62, 0xFFFFFFFF, false);
        }
    }

    private static void renderAbsoluteIntro(GuiGraphics gui, Minecraft mc, int width, int height) {
        // Opacity rises with the remaining intro ticks and is then passed through the guard's cap.
        int alpha = ClientScreenOverlayGuard.capAlpha(55 + ClientCharacterState.absoluteIntroTicks());
        if (!ClientScreenOverlayGuard.disableAllScreenOverlays) {
            // Only the alpha byte is set, so the fill is black at that opacity.
            gui.m_280509_(0, 0, width, height, alpha << 24);
        }
        drawCentered(gui, mc, "Chara Dreemurr.", width / 2, height / 2 - 28, 0xFFFFFFFF);
        drawCentered(gui, mc, "ATK ???   DEF ???   HP !!!", width / 2, height / 2 - 8, 0xFFFF3030);
        drawCentered(gui, mc, "The first fallen human, and the last fallen demon.", width / 2, height / 2 + 14, 0xFFE8E8E8);
    }

    private static void drawCentered(GuiGraphics gui, Minecraft mc, String text, int x, int y, int color) {
        // Centers using the font's pixel width of the string.
        gui.m_280614_(mc.f_91062_, Component.m_237113_(text), x - mc.f_91062_.m_92895_(text) / 2, y, color, false);
    }
}
