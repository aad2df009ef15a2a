/*
 * Carries a line of text for an entity, and the same record travels in both directions. When a
 * client sends it, the server ignores the client's entityId and relays the text stamped with the
 * sender's own m_19879_() to the sender and everyone tracking them. On a client, the handler
 * starts the display for the given entity.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.dialogue.ClientOverheadDialogue;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record OverheadDialogueS2CPacket(int entityId, String text) {
    public static void encode(OverheadDialogueS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        // The text is capped at 256 on both encode and decode, and decode must read the fields in
        // this order.
        buf.m_130072_(msg.text, 256);
    }

    public static OverheadDialogueS2CPacket decode(FriendlyByteBuf buf) {
        return new OverheadDialogueS2CPacket(buf.m_130242_(), buf.m_130136_(256));
    }

    public static void handle(OverheadDialogueS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sender = ctx.get().getSender();
        if (sender != null) {
            // From the speaker's client: the server hands the line to the speaker and those tracking it.
            ctx.get().enqueueWork(() -> ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                    new OverheadDialogueS2CPacket(sender.m_19879_(), msg.text)));
        } else {
            ctx.get().enqueueWork(() -> ClientOverheadDialogue.start(msg.entityId, msg.text));
        }
        ctx.get().setPacketHandled(true);
    }
}
