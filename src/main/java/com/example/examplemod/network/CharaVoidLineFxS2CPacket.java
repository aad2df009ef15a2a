/*
 * Describes a line effect from point a to point b with a width, charge and burst times, power and
 * seed, sent from server to client and passed to the bridge as handleVoidLine. The six endpoint
 * coordinates and the seed go out unchanged, and the other four values are clamped.
 */
package com.example.examplemod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CharaVoidLineFxS2CPacket(
            double ax, double ay, double az,
            double bx, double by, double bz,
            float width, int chargeTicks, int burstTicks, float power, long seed
    ) {
        public static void encode(CharaVoidLineFxS2CPacket msg, FriendlyByteBuf buf) {
            buf.writeDouble(msg.ax);
            buf.writeDouble(msg.ay);
            buf.writeDouble(msg.az);
            buf.writeDouble(msg.bx);
            buf.writeDouble(msg.by);
            buf.writeDouble(msg.bz);
            // Width is held to 0.05..6.0, e.g. 0 becomes 0.05 and 10 becomes 6.0.
            buf.writeFloat(Math.max(0.05F, Math.min(6.0F, msg.width)));
            // Charge may be 0 (up to 100) but burst is held to at least 1 (up to 80), so a burst
            // of 0 is sent as 1 while a charge of 0 stays 0.
            buf.m_130130_(Math.max(0, Math.min(100, msg.chargeTicks)));
            buf.m_130130_(Math.max(1, Math.min(80, msg.burstTicks)));
            buf.writeFloat(Math.max(0.1F, Math.min(4.0F, msg.power)));
            buf.writeLong(msg.seed);
        }

        public static CharaVoidLineFxS2CPacket decode(FriendlyByteBuf buf) {
            return new CharaVoidLineFxS2CPacket(
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.m_130242_(), buf.m_130242_(), buf.readFloat(), buf.readLong()
            );
        }

        public static void handle(CharaVoidLineFxS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> ClientPacketBridge.dispatch("handleVoidLine", msg));
            context.setPacketHandled(true);
        }
    }
