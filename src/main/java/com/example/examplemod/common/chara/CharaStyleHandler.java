/*
 * Keeps a 0–100 Style value for Chara players in persistent NBT. setStyle and addStyle raise it
 * and stamp the game time. After 100 ticks without a new stamp, tick decays it by one every 8
 * ticks, and sync pushes the current value to the client. Setting 80 or more also sets a 60-tick
 * pause that tick counts down before any decay check runs.
 */
package com.example.examplemod.common.chara;

import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side Style/determination state. The value is stored in the player's Forge persistent data
 * and carried over to a new player instance by copyFrom().
 */
public final class CharaStyleHandler {
    public static final String TAG_STYLE = "det_chara_style";
    public static final String TAG_DECAY_PAUSE = "det_chara_style_decay_pause";
    public static final String TAG_LAST_STYLE_TICK = "det_chara_last_style_tick";
    public static final int MAX_STYLE = 100;

    private CharaStyleHandler() {}

    public static int getStyle(ServerPlayer player) {
        // Non-Chara players always read as 0, whatever value is stored.
        if (player == null || !PlayerCharacterState.isChara(player)) {
            return 0;
        }
        return clamp(player.getPersistentData().m_128451_(TAG_STYLE));
    }

    public static void setStyle(ServerPlayer player, int value, String reason) {
        if (player == null) {
            return;
        }
        // setStyle doesn't check isChara, so it stores a value for any player, but sync then sends
        // 0 for a non-Chara player because it reads through getStyle.
        int clamped = clamp(value);
        CompoundTag data = player.getPersistentData();
        data.m_128405_(TAG_STYLE, clamped);
        data.m_128356_(TAG_LAST_STYLE_TICK, player.m_9236_().m_46467_());
        if (clamped >= 80) {
            data.m_128405_(TAG_DECAY_PAUSE, 60);
        }
        sync(player, reason);
    }

    public static void addStyle(ServerPlayer player, int amount, String reason) {
        if (player == null || !PlayerCharacterState.isChara(player) || amount <= 0) {
            return;
        }
        // The stored value is clamped at MAX_STYLE, so 95 plus 10 stores 100; STYLE_HIGH is tried
        // on every add that leaves style at 80 or more.
        setStyle(player, getStyle(player) + amount, reason);
        if (getStyle(player) >= 80) {
            CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.STYLE_HIGH);
        }
    }

    public static void tick(ServerPlayer player) {
        if (player == null || !PlayerCharacterState.isChara(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        int pause = data.m_128451_(TAG_DECAY_PAUSE);
        if (pause > 0) {
            data.m_128405_(TAG_DECAY_PAUSE, pause - 1);
            return;
        }
        long now = player.m_9236_().m_46467_();
        long last = data.m_128454_(TAG_LAST_STYLE_TICK);
        // A missing timestamp reads as 0, so a player whose style was never set does not decay.
        if (last <= 0L) {
            return;
        }
        long elapsed = now - last;
        // The 100-tick grace counts from the last setStyle. Decay writes TAG_STYLE directly
        // without a new stamp, so once the grace ends a full 100 drains in 100 × 8 = 800 ticks.
        if (elapsed < 5L * 20L || (now & 7L) != 0L) {
            return;
        }
        int style = getStyle(player);
        if (style <= 0) {
            return;
        }
        data.m_128405_(TAG_STYLE, Math.max(0, style - 1));
        // Sync every 32 ticks to keep network traffic low while decaying, and when style reaches 0.
        if ((now & 31L) == 0L || style <= 1) {
            // Because 32 is a multiple of 8, every fourth decay step syncs, plus the final one.
            sync(player, "");
        }
    }

    public static void sync(ServerPlayer player, String reason) {
        if (player == null || player.f_8906_ == null) {
            return;
        }
        ModNetworking.sendCharaDetermination(player, getStyle(player), reason);
    }

    public static void copyFrom(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        if (oldPlayer == null || newPlayer == null) {
            return;
        }
        CompoundTag from = oldPlayer.getPersistentData();
        CompoundTag to = newPlayer.getPersistentData();
        copyInt(from, to, TAG_STYLE);
        copyInt(from, to, TAG_DECAY_PAUSE);
        // Keys missing on the old player are removed from the new one, so no earlier value on the
        // new instance survives the copy.
        if (from.m_128441_(TAG_LAST_STYLE_TICK)) {
            to.m_128356_(TAG_LAST_STYLE_TICK, from.m_128454_(TAG_LAST_STYLE_TICK));
        } else {
            to.m_128473_(TAG_LAST_STYLE_TICK);
        }
    }

    private static void copyInt(CompoundTag from, CompoundTag to, String key) {
        if (from.m_128441_(key)) {
            to.m_128405_(key, from.m_128451_(key));
        } else {
            to.m_128473_(key);
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(MAX_STYLE, value));
    }
}
