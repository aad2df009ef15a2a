/*
 * Sends style points and a reason string to the client, where handle queues
 * RealKnifeStyleHud.addStyle with both values on the main thread.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.hud.RealKnifeStyleHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class RealKnifeStyleS2CPacket {
    public final int addPoints;
    public final String reason;

    public RealKnifeStyleS2CPacket(int addPoints, String reason) {
        this.addPoints = addPoints;
        this.reason = reason;
    }

    public static void encode(RealKnifeStyleS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.addPoints);
        // The reason is limited to 64 on both sides. decode reads the points and then the reason,
        // matching this write order, and a mismatch in either would misread the buffer.
        buf.m_130072_(msg.reason, 64);
    }

    public static RealKnifeStyleS2CPacket decode(FriendlyByteBuf buf) {
        int pts = buf.m_130242_();
        String reason = buf.m_130136_(64);
        return new RealKnifeStyleS2CPacket(pts, reason);
    }

    public static void handle(RealKnifeStyleS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> RealKnifeStyleHud.addStyle(msg.addPoints, msg.reason));
        ctx.get().setPacketHandled(true);
    }
}
