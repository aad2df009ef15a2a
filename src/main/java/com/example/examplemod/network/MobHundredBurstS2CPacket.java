/*
 * Starts the hundred-burst effect on the client transformation overlay for a number of ticks by
 * calling MobTransformationOverlay.startHundredBurst on the game thread.
 */
package com.example.examplemod.network;

import com.example.examplemod.mob.client.hud.MobTransformationOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record MobHundredBurstS2CPacket(int durationTicks) {

    public static void encode(MobHundredBurstS2CPacket msg, FriendlyByteBuf buf) {
        // The duration is sent as given with no bound, so zero or negative values reach the
        // overlay.
        buf.m_130130_(msg.durationTicks);
    }

    public static MobHundredBurstS2CPacket decode(FriendlyByteBuf buf) {
        return new MobHundredBurstS2CPacket(buf.m_130242_());
    }

    public static void handle(MobHundredBurstS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> MobTransformationOverlay.startHundredBurst(msg.durationTicks));
        ctx.get().setPacketHandled(true);
    }
}
