/*
 * Asks the client to play a mob cinematic event at a given float intensity. The handler forwards
 * both to MobCinematicEffects.trigger on the game thread.
 */
package com.example.examplemod.network;

import com.example.examplemod.mob.client.fx.MobCinematicEffects;
import com.example.examplemod.mob.fx.MobCinematicEvent;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record MobCinematicEventS2CPacket(MobCinematicEvent event, float intensity) {

    public static void encode(MobCinematicEventS2CPacket msg, FriendlyByteBuf buf) {
        // The enum goes first and the intensity second, and decode reads them in that order. The
        // intensity is sent without any clamp.
        buf.m_130068_(msg.event);
        buf.writeFloat(msg.intensity);
    }

    public static MobCinematicEventS2CPacket decode(FriendlyByteBuf buf) {
        return new MobCinematicEventS2CPacket(buf.m_130066_(MobCinematicEvent.class), buf.readFloat());
    }

    public static void handle(MobCinematicEventS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> MobCinematicEffects.trigger(msg.event(), msg.intensity()));
        ctx.get().setPacketHandled(true);
    }
}
