/*
 * Delivers a kill count from server to client: encode writes kills with m_130130_, decode reads it
 * back with m_130242_, and handle queues ClientRealKnifeKillsHud.onKills on the client's main
 * thread before marking the packet handled.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.events.ClientRealKnifeKillsHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class RealKnifeKillsS2CPacket {
    public final int kills;

    public RealKnifeKillsS2CPacket(int kills) {
        this.kills = kills;
    }

    public static void encode(RealKnifeKillsS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.kills);
    }

    public static RealKnifeKillsS2CPacket decode(FriendlyByteBuf buf) {
        return new RealKnifeKillsS2CPacket(buf.m_130242_());
    }

    public static void handle(RealKnifeKillsS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientRealKnifeKillsHud.onKills(msg.kills));
        ctx.get().setPacketHandled(true);
    }
}
