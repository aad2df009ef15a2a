/*
 * Acts as the single write path for a player's Mob activity, percent and power mode. Public entry
 * points first check PlayerCharacterState.isMob and clear the data when it fails. Every change
 * then goes through apply, which clamps the percent to 0..100 and derives the mode. When anything
 * differs, apply stores the new values, logs the change and any threshold crossing, then calls
 * MobStateAccess.sync and notifies the transformation and audio controllers.
 */
package com.example.examplemod.mob.server;

import com.example.examplemod.Determinant;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobPowerMode;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.transform.MobTransformationController;

import net.minecraft.server.level.ServerPlayer;

public final class MobPercentageSystem {
    public static final int MIN_PERCENT = 0;
    public static final int MAX_PERCENT = 100;

    private MobPercentageSystem() {
    }

    public static void setPercent(ServerPlayer player, int value) {
        if (!PlayerCharacterState.isMob(player)) {
            clear(player);
            return;
        }

        int clamped = clampPercent(value);
        MobPowerMode mode = clamped >= MAX_PERCENT ? MobPowerMode.HUNDRED : MobPowerMode.NORMAL;
        apply(player, true, clamped, mode);
    }

    public static void addPercent(ServerPlayer player, int delta) {
        if (!PlayerCharacterState.isMob(player)) {
            clear(player);
            return;
        }

        // Reads the stored percent and goes back through setPercent, so the sum is clamped there.
        // For example, 95 + 20 becomes 100 and the mode switches to HUNDRED. Nothing happens if
        // the data is absent.
        MobStateAccess.get(player).ifPresent(data -> setPercent(player, data.getPercent() + delta));
    }

    public static void reset(ServerPlayer player) {
        if (!PlayerCharacterState.isMob(player)) {
            clear(player);
            return;
        }

        apply(player, true, 0, MobPowerMode.NORMAL);
    }

    public static void forceHundred(ServerPlayer player) {
        if (!PlayerCharacterState.isMob(player)) {
            clear(player);
            return;
        }

        apply(player, true, MAX_PERCENT, MobPowerMode.HUNDRED);
    }

    public static void enterQuestionMode(ServerPlayer player) {
        if (!PlayerCharacterState.isMob(player)) {
            clear(player);
            return;
        }

        apply(player, true, MAX_PERCENT, MobPowerMode.QUESTION);
    }

    /**
     * clear has no isMob check, so it is also used for non-Mob players. It sets the player
     * inactive, with percent 0 and mode NORMAL.
     */
    public static void clear(ServerPlayer player) {
        apply(player, false, 0, MobPowerMode.NORMAL);
    }

    /**
     * Maps a percent to the 20-point band at or below it, so 67 gives 60 and 19 gives 0. QUESTION
     * mode always reports 100.
     */
    public static int getThresholdFloor(int percent, MobPowerMode mode) {
        if (mode == MobPowerMode.QUESTION) {
            return 100;
        }
        if (percent >= 100) return 100;
        if (percent >= 80) return 80;
        if (percent >= 60) return 60;
        if (percent >= 40) return 40;
        if (percent >= 20) return 20;
        return 0;
    }

    private static void apply(ServerPlayer player, boolean mobActive, int percent, MobPowerMode mode) {
        MobStateAccess.get(player).ifPresent(data -> apply(player, data, mobActive, percent, mode));
    }

    private static void apply(ServerPlayer player, IMobPlayerData data, boolean mobActive, int percent, MobPowerMode mode) {
        int clamped = clampPercent(percent);
        // QUESTION is kept whatever the percent. Any other requested mode is replaced by HUNDRED
        // at 100 and by NORMAL below that, so forceHundred's HUNDRED only holds because it also
        // passes 100.
        MobPowerMode resolvedMode = mode == MobPowerMode.QUESTION
                ? MobPowerMode.QUESTION
                : clamped >= MAX_PERCENT
                ? MobPowerMode.HUNDRED
                : MobPowerMode.NORMAL;

        // Returns early when nothing differs, so repeated calls with the same values do not log,
        // sync or notify the controllers.
        boolean changed = data.isMobActive() != mobActive
                || data.getPercent() != clamped
                || data.getMode() != resolvedMode;
        if (!changed) {
            return;
        }

        // The old values are captured before the setters run, because the logs and onStateChanged
        // need both the before and after values.
        boolean oldActive = data.isMobActive();
        int oldThreshold = getThresholdFloor(data.getPercent(), data.getMode());
        MobPowerMode oldMode = data.getMode();
        int oldPercent = data.getPercent();

        data.setMobActive(mobActive);
        data.setPercent(clamped);
        data.setMode(resolvedMode);
        data.markDirty();

        Determinant.LOGGER.info(
                "Mob state changed for {}: active={}, percent {} -> {}, mode {} -> {}",
                player.m_6302_(),
                mobActive,
                oldPercent,
                clamped,
                oldMode.getSerializedName(),
                resolvedMode.getSerializedName()
        );

        int newThreshold = getThresholdFloor(clamped, resolvedMode);
        // A mode change alone counts as a crossing. For example, going from 100 HUNDRED to 100
        // QUESTION keeps threshold 100 but still logs.
        if (oldThreshold != newThreshold || oldMode != resolvedMode) {
            Determinant.LOGGER.info(
                    "Mob threshold crossed for {}: {} -> {} ({})",
                    player.m_6302_(),
                    oldThreshold,
                    newThreshold,
                    resolvedMode.getSerializedName()
            );
        }

        // The sync and both controllers are called only after the new values are stored on data,
        // so the audio controller receives the updated object.
        MobStateAccess.sync(player);
        MobTransformationController.onStateChanged(player, oldActive, oldPercent, oldMode, mobActive, clamped, resolvedMode);
        MobAudioSyncController.syncPlayerState(player, data);
    }

    private static int clampPercent(int percent) {
        return Math.max(MIN_PERCENT, Math.min(MAX_PERCENT, percent));
    }
}
