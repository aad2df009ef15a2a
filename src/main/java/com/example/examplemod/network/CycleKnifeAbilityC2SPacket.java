/*
 * Handles a client request to advance the Real Knife's selected ability. The server reads the
 * index from the player's persistent data and steps it within the range the player's LV unlocks.
 * It stores the new index back, then shows the action bar, tries the dialogue and plays a sound.
 * Non-Chara senders are sent to selection, and players below LV 5 are ignored.
 */
package com.example.examplemod.network;

import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.common.item.RealKnifeItem;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

/**
     * Cycles {@code real_knife_selected_ability} (0..maxUnlocked, where
     * maxUnlocked follows the player's LV) and pops the action-bar prompt via
     * {@link RealKnifeItem#showAbilityActionBarStatic}.
     *
     * <p>Server-validated: a sender who is not Chara gets the selection
     * request instead.
     */
    public class CycleKnifeAbilityC2SPacket {
        /** No-arg packet: the ability index computes from server-side state only. */
        public static void encode(CycleKnifeAbilityC2SPacket msg, FriendlyByteBuf buf) {
        }

        /**
         * Decode returns a fresh instance without reading anything, matching the empty encode.
         */
        public static CycleKnifeAbilityC2SPacket decode(FriendlyByteBuf buf) {
            return new CycleKnifeAbilityC2SPacket();
        }

        public static void handle(CycleKnifeAbilityC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }
                if (!PlayerCharacterState.isChara(player)) {
                    PlayerCharacterState.requestSelection(player);
                    return;
                }
                CompoundTag data = player.getPersistentData();
                int lv = PlayerLVHandler.getLV(player);
                int maxUnlocked = getMaxUnlockedAbility(lv);
                if (maxUnlocked < 0) {
                    // No abilities yet; packet is meaningless to anyone below LV05.
                    return;
                }
                int current = data.m_128451_("real_knife_selected_ability");
                // A stored index outside 0..maxUnlocked resets to 0 before stepping, e.g. a stored
                // 3 after LV drops to 12 (max 1) becomes 0 and then steps to 1.
                if (current < 0 || current > maxUnlocked) {
                    current = 0;
                }
                // The index wraps around, e.g. at LV 15 (max 2) the sequence is 0, 1, 2, 0, and at
                // LV 5 (max 0) next is always 0.
                int next = current + 1;
                if (next > maxUnlocked) {
                    next = 0;
                }
                // Stored under the same key read above, so the next packet continues from this
                // value.
                data.m_128405_("real_knife_selected_ability", next);
                RealKnifeItem.showAbilityActionBarStatic(player, next, lv);
                CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.ABILITY_SELECT);
                player.m_284548_().m_6263_(
                        null,
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12490_.m_203334_(),
                        SoundSource.PLAYERS,
                        0.7F,
                        1.5F
                );
            });
            context.setPacketHandled(true);
        }

        /**
         * Highest ability index unlocked at the given LV, or -1 if none is.
         */
        private static int getMaxUnlockedAbility(int lv) {
            // Thresholds at LV 5, 10, 15 and 20 unlock indices 0 to 3, e.g. LV 14 gives 1 and LV 4
            // gives -1, which the caller treats as no abilities.
            if (lv >= 20) return 3;
            if (lv >= 15) return 2;
            if (lv >= 10) return 1;
            if (lv >= 5) return 0;
            return -1;
        }
    }
