/*
 * Keeps, per player UUID, which looping audio cues the server has told that player's client to
 * play, and sends start or stop messages only when a loop changes. tick works out two conditions
 * from the player data and the debris and chunk counts, then switches four loops through setLoop.
 * cleanupForOwner stops every loop still on, while clearRuntime forgets all state without sending
 * anything.
 */
package com.example.examplemod.mob.server.audio;

import com.example.examplemod.mob.audio.MobAudioCue;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.server.debris.MobDebrisController;
import com.example.examplemod.mob.server.macro.MobMacroChunkController;
import com.example.examplemod.network.ModNetworking;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class MobAudioSyncController {
    /**
     * An entry lives from the first tick until every loop is off again.
     */
    private static final Map<UUID, AudioState> AUDIO_STATES = new HashMap<UUID, AudioState>();

    private MobAudioSyncController() {
    }

    public static void tick(ServerPlayer player, IMobPlayerData data) {
        AudioState state = AUDIO_STATES.computeIfAbsent(player.m_20148_(), ignored -> new AudioState());
        boolean questionActive = data.isMobActive() && data.getMode() == MobPowerMode.QUESTION;
        boolean debrisActive = data.isMobActive()
                && (MobDebrisController.getOwnedOrbitingDebrisCount(player) > 0
                || MobMacroChunkController.getAutonomousChunkCount(player) > 0);

        setLoop(player, state, MobAudioCue.QUESTION_PRIMARY_LOOP, questionActive);
        setLoop(player, state, MobAudioCue.QUESTION_REALITY_BEND_LOOP, questionActive);
        setLoop(player, state, MobAudioCue.PERCEPTUAL_DAMPEN_LOOP, questionActive);
        setLoop(player, state, MobAudioCue.DEBRIS_ORBIT_LOOP, debrisActive);

        // setLoop has just removed every inactive loop, so this drops idle players and keeps the
        // map from growing.
        if (!questionActive && !debrisActive && state.loops.isEmpty()) {
            AUDIO_STATES.remove(player.m_20148_());
        }
    }

    /**
     * Because setLoop compares against stored state, repeating tick sends messages only for loops
     * that changed.
     */
    public static void syncPlayerState(ServerPlayer player, IMobPlayerData data) {
        tick(player, data);
    }

    public static void cleanupForOwner(ServerPlayer player) {
        AudioState state = AUDIO_STATES.remove(player.m_20148_());
        if (state == null) {
            return;
        }

        // Off loops are never stored, so each key here is a running loop that needs a stop
        // message.
        for (MobAudioCue cue : state.loops.keySet()) {
            ModNetworking.sendMobAudioCue(player, cue, false);
        }
        state.loops.clear();
    }

    public static void clearRuntime() {
        // Nothing is sent here, so clients keep whatever loops they were last told to play.
        AUDIO_STATES.clear();
    }

    public static void playCue(ServerPlayer player, MobAudioCue cue) {
        // One-shot cues are sent as started but not recorded, so nothing later stops them.
        ModNetworking.sendMobAudioCue(player, cue, true);
    }

    // Only notifies the client when the loop's on/off state actually changes.
    private static void setLoop(ServerPlayer player, AudioState state, MobAudioCue cue, boolean active) {
        // A missing key counts as off, so a first tick with QUESTION mode active sends three start
        // messages.
        boolean current = state.loops.getOrDefault(cue, Boolean.FALSE);
        if (current == active) {
            return;
        }

        if (active) {
            state.loops.put(cue, Boolean.TRUE);
        } else {
            state.loops.remove(cue);
        }

        ModNetworking.sendMobAudioCue(player, cue, active);
    }

    private static final class AudioState {
        private final EnumMap<MobAudioCue, Boolean> loops = new EnumMap<MobAudioCue, Boolean>(MobAudioCue.class);
    }
}
