/*
 * Tells the client how many ticks to hide the left arm. The count travels as one int, and the
 * handler passes it to ClientLeftArmHide.hideForTicks on the game thread.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.ClientLeftArmHide;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class HideLeftArmS2CPacket {
    private final int ticks;

    public HideLeftArmS2CPacket(int ticks) {
        this.ticks = ticks;
    }

    public static void encode(HideLeftArmS2CPacket msg, FriendlyByteBuf buf) {
        // No clamp is applied, so zero or negative counts reach hideForTicks unchanged.
        buf.m_130130_(msg.ticks);
    }

    public static HideLeftArmS2CPacket decode(FriendlyByteBuf buf) {
        return new HideLeftArmS2CPacket(buf.m_130242_());
    }

    public static void handle(HideLeftArmS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientLeftArmHide.hideForTicks(msg.ticks));
        ctx.get().setPacketHandled(true);
    }
}
