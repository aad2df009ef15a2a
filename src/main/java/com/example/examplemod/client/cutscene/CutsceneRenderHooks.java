/*
 * Hides the first-person hand and the GUI overlays whenever CutsceneManager reports an active
 * cutscene, by cancelling their render events.
 */
package com.example.examplemod.client.cutscene;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CutsceneRenderHooks {
    private CutsceneRenderHooks() {
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (CutsceneManager.isActive()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Pre event) {
        if (CutsceneManager.isActive()) {
            // The overlay id is not checked, so every overlay's Pre event is cancelled.
            event.setCanceled(true);
        }
    }
}
