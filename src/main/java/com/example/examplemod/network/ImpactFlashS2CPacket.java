/*
 * Flash-only counterpart of the impact packet, carrying a base strength and a flash duration. Its
 * handler calls ClientImpactFX.triggerFlash instead of trigger, so no shake count is sent.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.fx.ClientImpactFX;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: flash-only FX packet.
 */
public class ImpactFlashS2CPacket {
    public final float baseStrength;
    public final int flashTicks;

    public ImpactFlashS2CPacket(float baseStrength, int flashTicks) {
        this.baseStrength = baseStrength;
        this.flashTicks = flashTicks;
    }

    public static void encode(ImpactFlashS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.baseStrength);
        // The wire order is float then int, and decode must mirror it exactly because the buffer
        // holds no field tags.
        buf.m_130130_(msg.flashTicks);
    }

    public static ImpactFlashS2CPacket decode(FriendlyByteBuf buf) {
        return new ImpactFlashS2CPacket(
                buf.readFloat(),
                buf.m_130242_()
        );
    }

    /**
     * Work is queued for the game thread, and the packet is flagged handled immediately afterwards
     * rather than when the flash starts.
     */
    public static void handle(ImpactFlashS2CPacket msg, java.util.function.Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientImpactFX.triggerFlash(msg.baseStrength, msg.flashTicks)
        );
        ctx.get().setPacketHandled(true);
    }
}
