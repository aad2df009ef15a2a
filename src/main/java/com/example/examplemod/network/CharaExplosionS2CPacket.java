/*
 * Asks the client to play one of several explosion kinds at a point, with a radius, intensity,
 * duration, detonation tick and seed. The eight-argument constructor fills the detonation tick
 * from the kind. Encode clamps the fields and writes them in a fixed order that decode reads back.
 * Handle passes the decoded packet to the bridge as handleExplosion.
 */
package com.example.examplemod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
     * Server -> client request to play a Chara explosion effect. Radius,
     * intensity and duration are clamped on encode; {@link #seed} is passed
     * through unchanged.
     */
    public record CharaExplosionS2CPacket(Kind kind,
                                          double x, double y, double z,
                                          float radius, float intensity,
                                          int durationTicks, int detonationTick, long seed) {
        /**
         * The kind is written and read by enum through m_130068_ and m_130066_, so adding or
         * reordering constants changes what both sides agree on.
         */
        public enum Kind { DEATH_REFUSAL, SPECIAL_HELL, VOID_LINE, GENERIC_TEST, DEV_TEST }

        /** Convenience overload: defaults {@code detonationTick} from {@code kind}. */
        public CharaExplosionS2CPacket(Kind kind, double x, double y, double z,
                                       float radius, float intensity, int durationTicks, long seed) {
            this(kind, x, y, z, radius, intensity, durationTicks, defaultDetonationTick(kind), seed);
        }

        /**
         * Only the convenience constructor uses this method, and the -1 given to other kinds
         * reaches the client as is because encode does not clamp detonationTick.
         */
        private static int defaultDetonationTick(Kind kind) {
            if (kind == Kind.DEV_TEST || kind == Kind.DEATH_REFUSAL) {
                return 122;
            }
            return -1;
        }

        public static void encode(CharaExplosionS2CPacket msg, FriendlyByteBuf buf) {
            // A null kind is sent as GENERIC_TEST, so decode always receives a kind.
            buf.m_130068_(msg.kind == null ? Kind.GENERIC_TEST : msg.kind);
            buf.writeDouble(msg.x);
            buf.writeDouble(msg.y);
            buf.writeDouble(msg.z);
            buf.writeFloat(Math.max(1.0F, Math.min(64.0F, msg.radius)));
            buf.writeFloat(Math.max(0.05F, Math.min(4.0F, msg.intensity)));
            // Duration is held to 20..280, e.g. 10 becomes 20 and 400 becomes 280, while
            // detonationTick on the next line is written unclamped.
            buf.m_130130_(Math.max(20, Math.min(280, msg.durationTicks)));
            buf.m_130130_(msg.detonationTick);
            buf.writeLong(msg.seed);
        }

        public static CharaExplosionS2CPacket decode(FriendlyByteBuf buf) {
            return new CharaExplosionS2CPacket(
                    buf.m_130066_(Kind.class),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.readLong()
            );
        }

        public static void handle(CharaExplosionS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> ClientPacketBridge.dispatch("handleExplosion", msg));
            context.setPacketHandled(true);
        }
    }
