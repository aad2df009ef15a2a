/*
 * Lets a client ask the server to play the developer test explosion. The packet has no fields, so
 * every decision is made on the server from the sender. Requests are dropped when the sender fails
 * both checks combined in singlePlayer, and while a death-refusal sequence runs.
 */
package com.example.examplemod.network;

import com.example.examplemod.common.chara.CharaExplosionService;
import com.example.examplemod.common.combat.DeathRefusalHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record CharaDevExplosionC2SPacket() {
        /**
         * Nothing is written and decode just builds a new empty instance, so both sides agree the
         * payload is empty.
         */
        public static void encode(CharaDevExplosionC2SPacket msg, FriendlyByteBuf buf) {
        }

        public static CharaDevExplosionC2SPacket decode(FriendlyByteBuf buf) {
            return new CharaDevExplosionC2SPacket();
        }

        public static void handle(CharaDevExplosionC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }

                // singlePlayer holds if either check passes, and the null test skips the second
                // check when m_20194_() returns null.
                boolean singlePlayer = player.m_20310_(2)
                        || (player.m_20194_() != null && player.m_20194_().m_7779_(player.m_36316_()));
                if (!singlePlayer) {
                    return;
                }

                // This check stops a test explosion from starting while DeathRefusalHandler
                // reports an active sequence for this player.
                if (DeathRefusalHandler.isSequenceActive(player)) {
                    return;
                }

                // The centre is m_20182_() offset by (0.0, 1.5, 0.0) and is passed with
                // m_284548_() to CharaExplosionService.
                Vec3 center = player.m_20182_().m_82520_(0.0D, 1.5D, 0.0D);
                CharaExplosionService.fireDevVisualTest(player.m_284548_(), center);
            });
            context.setPacketHandled(true);
        }
    }
