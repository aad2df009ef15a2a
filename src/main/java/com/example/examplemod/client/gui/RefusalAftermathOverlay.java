/*
 * Client-only handler run after each GUI overlay is drawn. It checks the local player and two of
 * the player's status effects, and returns in every case without drawing anything.
 */
package com.example.examplemod.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Overlay hook that currently draws nothing. */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RefusalAftermathOverlay {
    private RefusalAftermathOverlay() {}

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Skips the check when no local player exists, for example on the title screen.
        if (mc.f_91074_ == null) return;

        if (mc.f_91074_.m_21023_(MobEffects.f_19613_) && !mc.f_91074_.m_21023_(MobEffects.f_19606_)) {
            return;
        }
    }
}
