/*
 * Carries a point, radius, duration, detonation tick and seed for the special hell effect from
 * server to client. The fields are clamped on encode and the packet is handed to the bridge as
 * handleSpecialHell.
 */
package com.example.examplemod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CharaSpecialHellFxS2CPacket(double x, double y, double z, float radius, int durationTicks, int detonationTick, long seed) {
        public static void encode(CharaSpecialHellFxS2CPacket msg, FriendlyByteBuf buf) {
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.y);
            buf.writeDouble(msg.z);
            // The radius is held to 1..96, a wider ceiling than the 64 used by
            // CharaExplosionS2CPacket.
            buf.writeFloat(Math.max(1.0F, Math.min(96.0F, msg.radius)));
            buf.m_130130_(Math.max(20, Math.min(260, msg.durationTicks)));
            // The detonation tick is clamped to 0..260 on its own, not against duration, so a tick
            // of 250 with duration 100 is still sent as 250.
            buf.m_130130_(Math.max(0, Math.min(260, msg.detonationTick)));
            buf.writeLong(msg.seed);
        }

        public static CharaSpecialHellFxS2CPacket decode(FriendlyByteBuf buf) {
            return new CharaSpecialHellFxS2CPacket(
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readFloat(),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.readLong()
            );
        }

        public static void handle(CharaSpecialHellFxS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> ClientPacketBridge.dispatch("handleSpecialHell", msg));
            context.setPacketHandled(true);
        }
    }
