/*
 * Applies incoming Chara server packets on the client. Most handlers pass the packet's fields on
 * to a client state holder, an overlay or an effect class. The handlers that open screens or touch
 * the local player first check that the client has a player, and most also check for a level.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.character.ClientCharacterState;
import com.example.examplemod.client.dialogue.CharaDialogueOverlay;
import com.example.examplemod.client.fx.ClientCharaCinematicVfx;
import com.example.examplemod.client.fx.ClientCharaExplosionVfx;
import com.example.examplemod.client.fx.ClientCharaVoidLineFx;
import com.example.examplemod.client.gui.CharacterSelectScreen;
import com.example.examplemod.client.gui.FakeDeathRefusalScreen;
import com.example.examplemod.mob.server.MobStateAccess;
import com.example.examplemod.network.CharaDeterminationS2CPacket;
import com.example.examplemod.network.CharaDialogueS2CPacket;
import com.example.examplemod.network.CharaExplosionS2CPacket;
import com.example.examplemod.network.CharaSpecialHellFxS2CPacket;
import com.example.examplemod.network.CharaVoidLineFxS2CPacket;
import com.example.examplemod.network.CharacterStateS2CPacket;
import com.example.examplemod.network.DeathRefusalSequenceS2CPacket;
import com.example.examplemod.network.MobStateS2CPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side only handlers for Chara networking packets.
 */
public final class ClientCharaPacketHandlers {
    private ClientCharaPacketHandlers() {}

    public static void handleCharacterState(CharacterStateS2CPacket msg) {
        // State is updated before any screen opens, so the selection screen sees the new values.
        ClientCharacterState.update(msg);
        Minecraft mc = Minecraft.m_91087_();
        if (msg.openSelect()
                && mc.f_91074_ != null
                && mc.f_91073_ != null
                && !(mc.f_91080_ instanceof CharacterSelectScreen)) {
            mc.m_91152_(new CharacterSelectScreen());
        }
    }

    public static void handleDetermination(CharaDeterminationS2CPacket msg) {
        ClientCharacterState.updateDetermination(msg.value(), msg.reason());
    }

    public static void handleDialogue(CharaDialogueS2CPacket msg) {
        CharaDialogueOverlay.show(msg.text(), msg.ticksPerChar(), msg.durationTicks(), msg.mode());
    }

    public static void handleExplosion(CharaExplosionS2CPacket msg) {
        ClientCharaExplosionVfx.trigger(msg);
    }

    public static void handleDeathRefusalSequence(DeathRefusalSequenceS2CPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        // This replaces whatever screen is currently open.
        mc.m_91152_(new FakeDeathRefusalScreen(msg.durationTicks(), msg.seed()));
    }

    public static void handleVoidLine(CharaVoidLineFxS2CPacket msg) {
        ClientCharaVoidLineFx.trigger(msg);
    }

    public static void handleSpecialHell(CharaSpecialHellFxS2CPacket msg) {
        // The packet's three coordinates become the effect's centre point.
        ClientCharaCinematicVfx.playSpecialHellField(
                new Vec3(msg.x(), msg.y(), msg.z()),
                msg.radius(),
                msg.durationTicks(),
                msg.detonationTick(),
                msg.seed());
    }

    /**
     * Applies mob state from the server to the local player's data.
     */
    public static void handleMobState(MobStateS2CPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        // Only the player is checked here. The level is not needed because the data is read from
        // the player.
        if (mc.f_91074_ == null) return;

        // If the player has no mob state attached, the packet is ignored.
        MobStateAccess.get(mc.f_91074_).ifPresent(data -> {
            data.setMobActive(msg.isMobActive());
            data.setPercent(msg.getPercent());
            data.setMode(msg.getMode());
            data.setQualityPreset(msg.getQualityPreset());
            data.clearDirty(); // Prevent re-sending this delta change
        });
    }
}
