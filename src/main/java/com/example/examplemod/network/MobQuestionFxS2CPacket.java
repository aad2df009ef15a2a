/*
 * Switches the question effect on the transformation overlay. When active is true the handler
 * starts it with entryTicks; otherwise it stops it.
 */
package com.example.examplemod.network;

import com.example.examplemod.mob.client.hud.MobTransformationOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record MobQuestionFxS2CPacket(boolean active, int entryTicks) {

    public static void encode(MobQuestionFxS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        // entryTicks is written even when active is false, which keeps the wire layout fixed so
        // decode can always read both fields.
        buf.m_130130_(msg.entryTicks);
    }

    public static MobQuestionFxS2CPacket decode(FriendlyByteBuf buf) {
        return new MobQuestionFxS2CPacket(buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(MobQuestionFxS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (msg.active) {
                MobTransformationOverlay.startQuestionFx(msg.entryTicks);
            } else {
                // On stop, the received entryTicks is ignored.
                MobTransformationOverlay.stopQuestionFx();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
