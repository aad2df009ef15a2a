/*
 * Carries a character choice from client to server. On the game thread the server resolves the id
 * through DeterminantCharacter.byId, then either stores the selection and applies its effects or
 * refuses and re-syncs.
 */
package com.example.examplemod.network;

import com.example.examplemod.common.character.DeterminantCharacter;
import com.example.examplemod.common.character.PlayerCharacterState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
     * Player has picked their determinant character. Only CHARA is accepted,
     * and only while {@link DeterminantCharacter#isEnabled()} holds; any other
     * request gets a refusal message and the server re-syncs state without change.
     */
    public record CharacterSelectC2SPacket(String characterId) {
        public static void encode(CharacterSelectC2SPacket msg, FriendlyByteBuf buf) {
            // A null id is sent as empty, and both encode and decode use 32 as the string limit.
            buf.m_130072_(msg.characterId == null ? "" : msg.characterId, 32);
        }

        public static CharacterSelectC2SPacket decode(FriendlyByteBuf buf) {
            return new CharacterSelectC2SPacket(buf.m_130136_(32));
        }

        public static void handle(CharacterSelectC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }

                DeterminantCharacter requested = DeterminantCharacter.byId(msg.characterId);
                if (requested == DeterminantCharacter.CHARA && requested.isEnabled()) {
                    PlayerCharacterState.setSelected(player, requested);
                    PlayerCharacterState.applySelectionEffects(player);
                } else {
                    player.m_5661_(Component.m_237113_("That answer is not ready."), true);
                    // The flag passed is true only when the player has no stored selection, e.g. a
                    // first-time player sending a bad id gets true and a player who already chose
                    // gets false.
                    PlayerCharacterState.sync(player, !PlayerCharacterState.hasSelected(player));
                }
            });
            context.setPacketHandled(true);
        }
    }
