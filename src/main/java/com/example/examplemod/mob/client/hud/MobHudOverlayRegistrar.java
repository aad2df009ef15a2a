/*
 * Registers the three mob HUD overlays on the client when overlay registration fires on the mod
 * event bus. Each lambda passes the render callback's graphics, partial tick and screen size to a
 * static render method, and the percent overlay does not receive the screen height.
 */
package com.example.examplemod.mob.client.hud;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MobHudOverlayRegistrar {
    private MobHudOverlayRegistrar() {
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Each overlay is added above all others under its own id, so the three draw in the order
        // they are registered here.
        event.registerAboveAll("mob_percent", (gui, guiGraphics, partialTick, screenWidth, screenHeight) ->
                MobPercentHudOverlay.render(guiGraphics, partialTick, screenWidth));
        event.registerAboveAll("mob_presence", (gui, guiGraphics, partialTick, screenWidth, screenHeight) ->
                MobPresenceOverlay.render(guiGraphics, partialTick, screenWidth, screenHeight));
        event.registerAboveAll("mob_transform", (gui, guiGraphics, partialTick, screenWidth, screenHeight) ->
                MobTransformationOverlay.render(guiGraphics, partialTick, screenWidth, screenHeight));
    }
}
