/*
 * Turns a mob audio cue on or off on the client. The cue enum and an active flag are sent, and
 * MobAudioController.handleCue receives both on the game thread.
 */
package com.example.examplemod.network;

import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.client.audio.MobAudioController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record MobAudioCueS2CPacket(MobAudioCue cue, boolean active) {

    public static void encode(MobAudioCueS2CPacket msg, FriendlyByteBuf buf) {
        // m_130068_ here pairs with m_130066_(MobAudioCue.class) in decode, and the flag follows
        // the cue on both sides.
        buf.m_130068_(msg.cue);
        buf.writeBoolean(msg.active);
    }

    public static MobAudioCueS2CPacket decode(FriendlyByteBuf buf) {
        return new MobAudioCueS2CPacket(
                buf.m_130066_(MobAudioCue.class),
                buf.readBoolean()
        );
    }

    public static void handle(MobAudioCueS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> MobAudioController.handleCue(msg.cue(), msg.active()));
        ctx.get().setPacketHandled(true);
    }
}
