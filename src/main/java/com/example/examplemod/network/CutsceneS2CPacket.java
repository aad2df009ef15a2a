/*
 * Starts or stops a named cutscene on the client through CutsceneManager, carrying an id and a
 * duration in ticks.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.cutscene.CutsceneManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class CutsceneS2CPacket {
    /**
     * Both fields are final, so the packet is built once and only read during encode and handle.
     */
    private final String id;
    private final int durationTicks;

    public CutsceneS2CPacket(String id, int durationTicks) {
        this.id = id;
        this.durationTicks = durationTicks;
    }

    public static void encode(CutsceneS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.id);
        buf.writeInt(msg.durationTicks);
    }

    public static CutsceneS2CPacket decode(FriendlyByteBuf buf) {
        return new CutsceneS2CPacket(buf.m_130136_(64), buf.readInt());
    }

    public static void handle(CutsceneS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // A zero or negative duration, or a null or empty id, stops CutsceneManager instead of
            // starting anything, so a packet with a valid id and 0 still acts as a stop.
            if (msg.durationTicks <= 0 || msg.id == null || msg.id.isEmpty()) {
                CutsceneManager.stop();
            } else {
                CutsceneManager.start(msg.id, msg.durationTicks);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
