/*
 * Catches each non-blank outgoing chat line, cancels the normal send, and instead sends the
 * player's entity id with the trimmed text to the server on the mod channel.
 */
package com.example.examplemod.client.chat;

import com.example.examplemod.network.ModNetworking;
import com.example.examplemod.network.OverheadDialogueS2CPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ChatDialogueInterceptor {

    @SubscribeEvent
    public static void onChat(ClientChatEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player, the event is left alone and chat goes out as usual.
        if (mc.f_91074_ == null) return;

        String msg = e.getMessage().trim();
        // A message that is blank after trimming is not cancelled, so it passes through unchanged.
        if (msg.isEmpty()) return;

        // Cancel the vanilla *chat message packet* (thus no [Steve] prefix)
        e.setCanceled(true);

        // Hand the message to the server instead
        ModNetworking.CHANNEL.sendToServer(
                new OverheadDialogueS2CPacket(mc.f_91074_.m_19879_(), msg)
        );
    }
}
