/*
 * Carries a duration in ticks and a long seed from server to client. When written, the duration is
 * clamped into 20..120. On receipt the handler queues a ClientPacketBridge dispatch named
 * handleDeathRefusalSequence on the game thread.
 */
package com.example.examplemod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Death-refusal sequence.
 */
public record DeathRefusalSequenceS2CPacket(int durationTicks, long seed) {

    public static void encode(DeathRefusalSequenceS2CPacket msg, FriendlyByteBuf buf) {
        // Clamping happens only on write, so 5 goes out as 20 and 300 as 120, while decode keeps
        // whatever int it reads.
        buf.m_130130_(Math.max(20, Math.min(120, msg.durationTicks)));
        buf.writeLong(msg.seed);
    }

    public static DeathRefusalSequenceS2CPacket decode(FriendlyByteBuf buf) {
        return new DeathRefusalSequenceS2CPacket(buf.m_130242_(), buf.readLong());
    }

    public static void handle(DeathRefusalSequenceS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientPacketBridge.dispatch("handleDeathRefusalSequence", msg));
        context.setPacketHandled(true);
    }
}
