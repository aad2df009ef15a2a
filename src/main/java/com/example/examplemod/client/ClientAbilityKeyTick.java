/*
 * Reads the ability hotkeys once per client tick, in the END phase only and only while both a
 * player and a level exist. Each press is forwarded to the server as a packet, except the
 * Lodestone test key, which triggers a local effect.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.fx.ClientLodestoneVfxTest;
import com.example.examplemod.client.input.ClientKeyHandler;
import com.example.examplemod.network.CharaDevExplosionC2SPacket;
import com.example.examplemod.network.CycleKnifeAbilityC2SPacket;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ability hotkeys — polled at the end of each client tick while a world is loaded.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientAbilityKeyTick {
    private ClientAbilityKeyTick() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a player or a level there is nothing to act on, so queued presses stay unread
        // until one loads.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // A key field that is null is skipped.
        if (ClientKeyHandler.CYCLE_ABILITY_KEY != null) {
            // The loop runs until the call returns false, so each true result sends one packet and
            // no queued press is lost.
            while (ClientKeyHandler.CYCLE_ABILITY_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new CycleKnifeAbilityC2SPacket());
            }
        }
        if (ClientKeyHandler.DEV_EXPLOSION_KEY != null) {
            while (ClientKeyHandler.DEV_EXPLOSION_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new CharaDevExplosionC2SPacket());
            }
        }
        if (ClientKeyHandler.LODESTONE_TEST_KEY != null) {
            while (ClientKeyHandler.LODESTONE_TEST_KEY.m_90859_()) {
                ClientLodestoneVfxTest.trigger();
            }
        }
    }
}
