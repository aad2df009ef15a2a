/*
 * Sends a dialogue line from server to client with its typing pace, display length and style mode,
 * where it reaches the bridge as handleDialogue. All clamping happens on encode, and decode reads
 * the four fields back in the same order with no further checks.
 */
package com.example.examplemod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
     * Per-character reaction dialogue, shown on the client in one of the
     * {@code MODE_*} styles. {@code ticksPerChar} and {@code durationTicks}
     * are sent as at least 1; {@code mode} is clamped to the known modes.
     */
    public record CharaDialogueS2CPacket(String text, int ticksPerChar, int durationTicks, int mode) {
        public static final int MODE_SUBTITLE_BOX = 0;
        public static final int MODE_ACTIONBAR = 1;
        public static final int MODE_TITLE_CARD = 2;
        public static final int MODE_WORLD_CAPTION = 3;
        public static final int MODE_AMBIENT = 4;
        public static final int MODE_VERDICT = 5;
        /**
         * MODE_MAX must track the highest MODE_* value, because a new mode above 5 would be pinned
         * to 5 on encode until this is raised.
         */
        private static final int MODE_MAX = 5;

        public static void encode(CharaDialogueS2CPacket msg, FriendlyByteBuf buf) {
            // Null text is sent as empty, and the 512 limit here must match the 512 used by
            // decode.
            buf.m_130072_(msg.text == null ? "" : msg.text, 512);
            buf.m_130130_(Math.max(1, msg.ticksPerChar));
            buf.m_130130_(Math.max(1, msg.durationTicks));
            // Out-of-range modes are pinned to the ends, e.g. 9 goes out as MODE_VERDICT (5) and
            // -1 as MODE_SUBTITLE_BOX (0).
            buf.m_130130_(Math.max(0, Math.min(MODE_MAX, msg.mode)));
        }

        public static CharaDialogueS2CPacket decode(FriendlyByteBuf buf) {
            return new CharaDialogueS2CPacket(
                    buf.m_130136_(512),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.m_130242_()
            );
        }

        public static void handle(CharaDialogueS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> ClientPacketBridge.dispatch("handleDialogue", msg));
            context.setPacketHandled(true);
        }
    }
