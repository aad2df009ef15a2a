/*
 * Sends subtitle text with a per-character pace and a total duration to CinematicCutdownOverlay on
 * the client, which clears or starts the caption.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.gui.CinematicCutdownOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C - cutscene subtitle.
 * {@link #CinematicSubtitleS2CPacket(String, int, int)} with duration <= 0 or empty text clears the caption.
 */
public record CinematicSubtitleS2CPacket(String text, int ticksPerChar, int durationTicks) {

    public static void encode(CinematicSubtitleS2CPacket msg, FriendlyByteBuf buf) {
        // The text limit is 32767 on both encode and decode, and ticksPerChar goes out unclamped.
        buf.m_130072_(msg.text, 32767);
        buf.m_130130_(msg.ticksPerChar);
        buf.m_130130_(msg.durationTicks);
    }

    public static CinematicSubtitleS2CPacket decode(FriendlyByteBuf buf) {
        String t = buf.m_130136_(32767);
        int tpc = buf.m_130242_();
        int dur = buf.m_130242_();
        return new CinematicSubtitleS2CPacket(t, tpc, dur);
    }

    public static void handle(CinematicSubtitleS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (msg.durationTicks <= 0 || msg.text == null || msg.text.isEmpty()) {
                CinematicCutdownOverlay.stopSubtitle();
            } else {
                // The pace is raised to at least 1 only here, e.g. a 0 sent by the server plays as
                // 1 tick per character.
                CinematicCutdownOverlay.startSubtitle(msg.text, Math.max(1, msg.ticksPerChar), msg.durationTicks);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
