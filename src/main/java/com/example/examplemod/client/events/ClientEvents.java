/*
 * At the end of every client tick, advances the impact flash controller, then opens the stats or
 * character select screen when its key was pressed, provided a level and player are present. A
 * nested mod-bus subscriber registers the "impact_flash" HUD overlay above all others and forwards
 * drawing to ImpactFlashOverlay.
 */
package com.example.examplemod.client.events;

import com.example.examplemod.client.gui.CharacterSelectScreen;
import com.example.examplemod.client.gui.StatsScreen;
import com.example.examplemod.client.hud.ImpactFlashController;
import com.example.examplemod.client.hud.ImpactFlashOverlay;
import com.example.examplemod.client.input.ClientKeyHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // This runs before the level and player check, so the flash keeps ticking even with no
        // world loaded.
        ImpactFlashController.clientTick();

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        // Each key field is null-checked before polling it.
        if (ClientKeyHandler.OPEN_STATS_KEY != null && ClientKeyHandler.OPEN_STATS_KEY.m_90859_()) {
            mc.m_91152_(new StatsScreen());
        }

        // Both keys are polled in the same tick, so the character select screen is set after the
        // stats screen.
        if (ClientKeyHandler.OPEN_CHARACTER_SELECT_KEY != null
                && ClientKeyHandler.OPEN_CHARACTER_SELECT_KEY.m_90859_()) {
            mc.m_91152_(new CharacterSelectScreen());
        }
    }

    @Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class HudOverlayEvents {

        private HudOverlayEvents() {
        }

        @SubscribeEvent
        public static void registerOverlays(RegisterGuiOverlaysEvent event) {
            // The screen width and height passed to the overlay callback are not forwarded to
            // ImpactFlashOverlay.render.
            event.registerAboveAll(
                    "impact_flash",
                    (gui, graphics, partialTick, screenWidth, screenHeight) -> ImpactFlashOverlay.render(gui, graphics, partialTick)
            );
        }
    }
}
