/*
 * Tells the client how long to show cinematic letterbox bars. The duration is the whole payload,
 * and on the game thread the handler stops or starts the bars through CinematicCutdownOverlay.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.gui.CinematicCutdownOverlay;
import com.example.examplemod.client.gui.ClientScreenOverlayGuard;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C - show letterbox black bars for {@code durationTicks}; a duration <= 0 removes them.
 */
public record CinematicBarsS2CPacket(int durationTicks) {

    public static void encode(CinematicBarsS2CPacket msg, FriendlyByteBuf buf) {
        // Written as a full int, which matches readInt in decode, so negative stop values survive
        // the trip.
        buf.writeInt(msg.durationTicks);
    }

    public static CinematicBarsS2CPacket decode(FriendlyByteBuf buf) {
        return new CinematicBarsS2CPacket(buf.readInt());
    }

    public static void handle(CinematicBarsS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (msg.durationTicks <= 0) {
                CinematicCutdownOverlay.stopBars();
            } else if (!ClientScreenOverlayGuard.suppressScreenOverlays()) {
                CinematicCutdownOverlay.startBars(msg.durationTicks);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
