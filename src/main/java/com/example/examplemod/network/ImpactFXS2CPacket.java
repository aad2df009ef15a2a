/*
 * Bundles a float strength with shake and flash durations in ticks. Once queued on the client game
 * thread, its handler forwards all three to ClientImpactFX.trigger.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.fx.ClientImpactFX;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: impact FX with camera shake and screen flash.
 */
public class ImpactFXS2CPacket {
    public final float strength;
    public final int shakeTicks;
    public final int flashTicks;

    public ImpactFXS2CPacket(float strength, int shakeTicks, int flashTicks) {
        this.strength = strength;
        this.shakeTicks = shakeTicks;
        this.flashTicks = flashTicks;
    }

    public static void encode(ImpactFXS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.strength);
        // Both tick counts are written with m_130130_ and read back with m_130242_ in the same
        // order, shake before flash. Reordering one side swaps the two durations.
        buf.m_130130_(msg.shakeTicks);
        buf.m_130130_(msg.flashTicks);
    }

    public static ImpactFXS2CPacket decode(FriendlyByteBuf buf) {
        return new ImpactFXS2CPacket(
                buf.readFloat(),
                buf.m_130242_(),
                buf.m_130242_()
        );
    }

    /**
     * Values reach trigger as received, with no range check on strength or either tick count.
     */
    public static void handle(ImpactFXS2CPacket msg, java.util.function.Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientImpactFX.trigger(msg.strength, msg.shakeTicks, msg.flashTicks)
        );
        ctx.get().setPacketHandled(true);
    }
}
