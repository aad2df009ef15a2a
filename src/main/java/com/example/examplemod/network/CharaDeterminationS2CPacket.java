/*
 * Carries a determination value and a reason string from server to client, where the handler
 * queues the packet onto the game thread and hands it to the client bridge under the name
 * handleDetermination.
 */
package com.example.examplemod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CharaDeterminationS2CPacket(int value, String reason) {
        public static void encode(CharaDeterminationS2CPacket msg, FriendlyByteBuf buf) {
            // The value is clamped to 0..100 before writing, e.g. 150 goes out as 100 and -5 as 0,
            // and decode does not clamp it again.
            buf.m_130130_(Math.max(0, Math.min(100, msg.value)));
            // A null reason is sent as an empty string, and 64 is passed as the limit to match the
            // 64 used in decode.
            buf.m_130072_(msg.reason == null ? "" : msg.reason, 64);
        }

        public static CharaDeterminationS2CPacket decode(FriendlyByteBuf buf) {
            return new CharaDeterminationS2CPacket(buf.m_130242_(), buf.m_130136_(64));
        }

        public static void handle(CharaDeterminationS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> ClientPacketBridge.dispatch("handleDetermination", msg));
            context.setPacketHandled(true);
        }
    }
