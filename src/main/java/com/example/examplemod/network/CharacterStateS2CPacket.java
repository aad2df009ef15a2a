package com.example.examplemod.network;

import com.example.examplemod.common.chara.CharaAbsoluteMode;
import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.DeathRefusalHandler;
import com.example.examplemod.common.combat.PlayerLVHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
     * Server -> client snapshot of the player's character + mode state.
     *
     * <ul>
     *   <li>{@code characterId} - selected determinant id ("none" if missing)</li>
     *   <li>{@code hasSelected} - whether the player has made a selection</li>
     *   <li>{@code openSelect} - asks the client to open the selection screen</li>
     *   <li>{@code love} / {@code xp} - LV and XP from {@link PlayerLVHandler}</li>
     *   <li>{@code determination} - value from {@link CharaStyleHandler#getStyle}</li>
     *   <li>{@code deathRefusalUsed} - one-life death-refusal flag</li>
     *   <li>{@code absoluteTicks} - remaining absolute-mode duration</li>
     * </ul>
     */
    public record CharacterStateS2CPacket(String characterId,
                                          boolean hasSelected,
                                          boolean openSelect,
                                          int love,
                                          int xp,
                                          int determination,
                                          boolean deathRefusalUsed,
                                          int absoluteTicks) {

        /**
         * Builds a snapshot from the live server state; openSelect is the only value taken from
         * the caller.
         */
        public CharacterStateS2CPacket(ServerPlayer player, boolean openSelect) {
            this(
                    PlayerCharacterState.getSelected(player).id(),
                    PlayerCharacterState.hasSelected(player),
                    openSelect,
                    PlayerLVHandler.getLV(player),
                    PlayerLVHandler.getXP(player),
                    CharaStyleHandler.getStyle(player),
                    DeathRefusalHandler.hasUsed(player),
                    CharaAbsoluteMode.getTicks(player)
            );
        }

        public static void encode(CharacterStateS2CPacket msg, FriendlyByteBuf buf) {
            // A null id is sent as "none"; the 32 cap matches decode.
            buf.m_130072_(msg.characterId == null ? "none" : msg.characterId, 32);
            buf.writeBoolean(msg.hasSelected);
            buf.writeBoolean(msg.openSelect);
            buf.m_130130_(msg.love);
            buf.m_130130_(msg.xp);
            // Unlike CharaDeterminationS2CPacket, determination is written here without any 0..100
            // clamp.
            buf.m_130130_(msg.determination);
            buf.writeBoolean(msg.deathRefusalUsed);
            // Only absoluteTicks is floored at 0; love, xp and determination are written as they
            // are.
            buf.m_130130_(Math.max(0, msg.absoluteTicks));
        }

        /**
         * Decode order must mirror encode field for field: the string, two booleans, three ints, a
         * boolean, then an int.
         */
        public static CharacterStateS2CPacket decode(FriendlyByteBuf buf) {
            return new CharacterStateS2CPacket(
                    buf.m_130136_(32),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.readBoolean(),
                    buf.m_130242_()
            );
        }

        public static void handle(CharacterStateS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> ClientPacketBridge.dispatch("handleCharacterState", msg));
            context.setPacketHandled(true);
        }
    }
