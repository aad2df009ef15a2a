/*
 * Reads a player's Mob capability and pushes its state to the client. get wraps the capability
 * lookup in an Optional, and each other method does nothing when that Optional is empty. syncFull
 * runs the basic sync first, then asks the transformation and audio controllers to send their own
 * state.
 */
package com.example.examplemod.mob.server;

import com.example.examplemod.Determinant;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.transform.MobTransformationController;
import com.example.examplemod.network.ModNetworking;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class MobStateAccess {
    private MobStateAccess() {
    }

    public static Optional<IMobPlayerData> get(Player player) {
        return player.getCapability(MobCapabilities.MOB_PLAYER_DATA).resolve();
    }

    /**
     * Copies only when both players carry the data; otherwise nothing happens.
     */
    public static void copyPersistent(Player from, Player to) {
        get(from).ifPresent(source -> get(to).ifPresent(target -> target.copyPersistentFrom(source)));
    }

    public static void sync(ServerPlayer player) {
        get(player).ifPresent(data -> {
            // The dirty flag is cleared before sending, so this call stands as the sync for any
            // pending change.
            data.clearDirty();
            ModNetworking.sendMobState(
                    player,
                    data.isMobActive(),
                    data.getPercent(),
                    data.getMode(),
                    data.getQualityPreset()
            );
            Determinant.LOGGER.debug(
                    "Synced Mob state to {}: active={}, percent={}, mode={}, quality={}",
                    player.m_6302_(),
                    data.isMobActive(),
                    data.getPercent(),
                    data.getMode().getSerializedName(),
                    data.getQualityPreset().getSerializedName()
            );
        });
    }

    /**
     * Both controllers receive the same data instance that the basic sync just sent.
     */
    public static void syncFull(ServerPlayer player) {
        sync(player);
        get(player).ifPresent(data -> {
            MobTransformationController.syncPlayerState(player, data);
            MobAudioSyncController.syncPlayerState(player, data);
        });
    }
}
