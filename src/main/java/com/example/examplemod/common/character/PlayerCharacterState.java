package com.example.examplemod.common.character;

import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.combat.PlayerLVHandler;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side record of who a player answers as, kept in the player's persistent data. Nothing
 * but CharacterSelectC2SPacket sets a character, so only an enabled one is ever saved.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerCharacterState {
    /**
     * Holds the DeterminantCharacter id; absent until a choice is made.
     */
    public static final String TAG_CHARACTER = "determinant_character";

    // Vanilla player base values, restored when the player stops answering as Chara.
    private static final double BASE_MAX_HEALTH = 20.0;
    private static final double BASE_ATTACK_DAMAGE = 1.0;
    private static final double BASE_MOVEMENT_SPEED = 0.1;

    private PlayerCharacterState() {
    }

    public static DeterminantCharacter getSelected(ServerPlayer player) {
        // A missing key reads as "", which byId turns into NONE.
        return DeterminantCharacter.byId(player.getPersistentData().m_128461_(TAG_CHARACTER));
    }

    public static boolean hasSelected(ServerPlayer player) {
        return getSelected(player) != DeterminantCharacter.NONE;
    }

    public static boolean isChara(ServerPlayer player) {
        return getSelected(player) == DeterminantCharacter.CHARA;
    }

    public static boolean isMob(ServerPlayer player) {
        return getSelected(player) == DeterminantCharacter.MOB;
    }

    /**
     * NONE removes the key, so a cleared choice looks the same as one never made.
     */
    public static void setSelected(ServerPlayer player, DeterminantCharacter character) {
        CompoundTag data = player.getPersistentData();
        if (character == null || character == DeterminantCharacter.NONE) {
            data.m_128473_(TAG_CHARACTER);
        } else {
            data.m_128359_(TAG_CHARACTER, character.id());
        }
    }

    /**
     * Runs once after a selection: stats for the new character, the one-shot intro line, then the
     * state the client waits for before closing the selection screen.
     */
    public static void applySelectionEffects(ServerPlayer player) {
        reapplyCharacterStats(player);
        CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.SELECT_INTRO);
        sync(player, false);
    }

    /**
     * Chara takes its stats from the stored LV; anyone else gets the plain player's values back,
     * so LV bonuses do not outlive the choice.
     */
    public static void reapplyCharacterStats(ServerPlayer player) {
        if (isChara(player)) {
            PlayerLVHandler.updateStats(player, PlayerLVHandler.getLV(player));
            return;
        }
        if (player.m_21051_(Attributes.f_22276_) != null) {
            player.m_21051_(Attributes.f_22276_).m_22100_(BASE_MAX_HEALTH);
        }
        if (player.m_21051_(Attributes.f_22281_) != null) {
            player.m_21051_(Attributes.f_22281_).m_22100_(BASE_ATTACK_DAMAGE);
        }
        if (player.m_21051_(Attributes.f_22279_) != null) {
            player.m_21051_(Attributes.f_22279_).m_22100_(BASE_MOVEMENT_SPEED);
        }
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Asks the client to open the selection screen.
     */
    public static void requestSelection(ServerPlayer player) {
        sync(player, true);
    }

    public static void sync(ServerPlayer player, boolean openSelect) {
        ModNetworking.sendCharacterState(player, openSelect);
    }

    /**
     * Persistent data does not survive death on its own, so the choice is carried to the clone.
     */
    public static void copyFrom(ServerPlayer original, ServerPlayer clone) {
        CompoundTag from = original.getPersistentData();
        CompoundTag to = clone.getPersistentData();
        if (from.m_128441_(TAG_CHARACTER)) {
            to.m_128359_(TAG_CHARACTER, from.m_128461_(TAG_CHARACTER));
        } else {
            to.m_128473_(TAG_CHARACTER);
        }
    }

    /**
     * /det character reset: the way back to the selection screen that CharacterSelectScreen names.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("det")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .then(Commands.m_82127_("character")
                    .then(Commands.m_82127_("reset")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            setSelected(player, DeterminantCharacter.NONE);
                            reapplyCharacterStats(player);
                            requestSelection(player);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Character choice cleared."), false);
                            return 1;
                        })))
        );
    }
}
