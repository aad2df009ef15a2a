/*
 * Carries one tick count that the client uses on the game thread to start or stop
 * CinematicInputLock.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.cutscene.CinematicInputLock;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: lock player input during cinematic beats; a duration <= 0 releases the lock.
 */
public class CinematicInputLockS2CPacket {
    /**
     * The value is sent as a plain int, so zero and negative values reach the handler unchanged.
     */
    private final int durationTicks;

    public CinematicInputLockS2CPacket(int durationTicks) {
        this.durationTicks = durationTicks;
    }

    public static void encode(CinematicInputLockS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.durationTicks);
    }

    public static CinematicInputLockS2CPacket decode(FriendlyByteBuf buf) {
        return new CinematicInputLockS2CPacket(buf.readInt());
    }

    public static void handle(CinematicInputLockS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Zero or negative always stops the lock, and with no suppression check here any
            // positive value starts it, e.g. 40 calls start(40).
            if (msg.durationTicks <= 0) {
                CinematicInputLock.stop();
            } else {
                CinematicInputLock.start(msg.durationTicks);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
