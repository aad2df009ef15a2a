/*
 * Clears transient ability state from a player's persistent data and carries lasting progress
 * across a respawn copy. cleanupRuntime first notes whether presentation state exists. It then
 * releases grab state, force-stops the DeadCalm and SpecialHell abilities, clears death-refusal
 * runtime state and removes fixed keys. On request it also sends packets that reset the client's
 * input lock, look, bars, subtitle and cutscene. markGrabbed and releaseGrabbed save and restore a
 * grabbed entity's earlier flag around a grab. copyPersistentProgress and reapplyProgression carry
 * LV-related progress into a new or reloaded player.
 */
package com.example.examplemod.common.combat;

import com.example.examplemod.abilities.DeadCalmAbility;
import com.example.examplemod.abilities.SpecialHellAbility;
import com.example.examplemod.common.chara.CharaStyleHandler;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.network.ModNetworking;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class UndertaleRuntimeCleanup {

    private static final String TAG_GRAB_TICKS = "det_grab_ticks";
    private static final String TAG_GRAB_ANCHOR = "det_grab_anchor_uuid";
    private static final String TAG_GRAB_TARGET = "det_grab_target_uuid";
    private static final String TAG_GRAB_PREV_NO_GRAVITY = "det_grab_prev_no_gravity";
    private static final String TAG_IFRAMES_UNTIL = "determinant_iframes_until";
    private static final String TAG_SOULREAVER_LOCK = "det_soulreaver_lock_until";
    private static final String TAG_DASH_TICKS = "real_knife_dash_ticks";
    private static final String TAG_DASH_VX = "real_knife_dash_vx";
    private static final String TAG_DASH_VY = "real_knife_dash_vy";
    private static final String TAG_DASH_VZ = "real_knife_dash_vz";
    private static final String TAG_DEATH_REFUSAL_USED = "death_refusal_used";
    /**
     * Removed as a block by cleanupRuntime; a key added here is cleared on respawn, login,
     * dimension change, logout and shutdown.
     */
    private static final String[] VOIDLINE_KEYS = {
            "det_voidline_ax",
            "det_voidline_ay",
            "det_voidline_az",
            "det_voidline_bx",
            "det_voidline_by",
            "det_voidline_bz",
            "det_voidline_width",
            "det_voidline_trail_ticks",
            "det_voidline_detonate_delay",
            "det_voidline_detonate_fired",
            "det_voidline_detonate_radius",
            "det_voidline_detonate_damage",
            "det_voidline_detonate_power",
            "det_voidline_damage_done",
            "det_voidline_burst_anim",
            "det_voidline_burst_power"
    };
    /**
     * These keys are both removed and checked by hasUndertalePresentationState, so a key added
     * here also decides whether reset packets are sent.
     */
    private static final String[] SPECIAL_HELL_PRESENTATION_KEYS = {
            "det_hell_lock_active",
            "det_hell_lock_yaw",
            "det_hell_sounds_started",
            "det_hell_erupt_fired",
            "det_hell_explosion_vfx_t"
    };

    private UndertaleRuntimeCleanup() {
    }

    public static void markGrabbed(Entity target) {
        if (target == null) return;
        CompoundTag data = target.getPersistentData();
        // Only the first mark saves the value, so marking an entity twice keeps the value from the
        // first mark.
        if (!data.m_128441_(TAG_GRAB_PREV_NO_GRAVITY)) {
            data.m_128379_(TAG_GRAB_PREV_NO_GRAVITY, target.m_20068_());
        }
    }

    public static void releaseGrabbed(Entity target) {
        if (target == null) return;
        CompoundTag data = target.getPersistentData();
        // Restores true only if a saved value exists and is true; with nothing saved, false is
        // passed.
        boolean restoreNoGravity = data.m_128441_(TAG_GRAB_PREV_NO_GRAVITY)
                && data.m_128471_(TAG_GRAB_PREV_NO_GRAVITY);
        target.m_8127_();
        target.m_20242_(restoreNoGravity);
        target.f_19864_ = true;
        // Removing the saved key lets the next markGrabbed record a fresh value.
        data.m_128473_(TAG_GRAB_PREV_NO_GRAVITY);
    }

    /**
     * Searches each level in turn and returns the first match. A null server, a null uuid or no
     * match gives null.
     */
    public static Entity findEntity(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    public static void cleanupGrabState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        MinecraftServer server = player.m_20194_();
        // Each UUID is resolved only if its key holds one. Entities already removed are left
        // alone, and all three keys are removed whether or not the entities were found.
        Entity anchor = data.m_128403_(TAG_GRAB_ANCHOR) ? findEntity(server, data.m_128342_(TAG_GRAB_ANCHOR)) : null;
        Entity target = data.m_128403_(TAG_GRAB_TARGET) ? findEntity(server, data.m_128342_(TAG_GRAB_TARGET)) : null;
        if (anchor != null && !anchor.m_213877_()) anchor.m_146870_();
        if (target != null && !target.m_213877_()) releaseGrabbed(target);
        data.m_128473_(TAG_GRAB_TICKS);
        data.m_128473_(TAG_GRAB_ANCHOR);
        data.m_128473_(TAG_GRAB_TARGET);
    }

    public static void copyPersistentProgress(ServerPlayer original, ServerPlayer clone) {
        CompoundTag from = original.getPersistentData();
        CompoundTag to = clone.getPersistentData();
        // A key missing on the original is removed on the clone, so the clone mirrors absence as
        // well as values.
        copyInt(from, to, PlayerLVHandler.TAG_LV);
        copyInt(from, to, PlayerLVHandler.TAG_XP);
        copyInt(from, to, "real_knife_selected_ability");
        copyBoolean(from, to, TAG_DEATH_REFUSAL_USED);
        PlayerCharacterState.copyFrom(original, clone);
        CharaStyleHandler.copyFrom(original, clone);
    }

    public static void reapplyProgression(ServerPlayer player) {
        // getLV clamps and writes back before updateStats runs; for a non-Chara player getLV gives
        // 0 and updateStats returns early.
        PlayerLVHandler.updateStats(player, PlayerLVHandler.getLV(player));
    }

    public static void cleanupRuntime(ServerPlayer player, boolean keepDeathRefusalUsedFlag, boolean sendPresentationReset) {
        CompoundTag data = player.getPersistentData();
        // Checked before anything is cleared, because the removals below delete the very keys this
        // check looks at.
        boolean hadPresentation = hasUndertalePresentationState(player);
        cleanupGrabState(player);
        DeadCalmAbility.forceStop(player.m_284548_(), player);
        SpecialHellAbility.forceCleanup(player.m_284548_(), player);
        DeathRefusalHandler.clearRuntimeState(player, keepDeathRefusalUsedFlag);

        data.m_128473_(TAG_IFRAMES_UNTIL);
        data.m_128473_(TAG_SOULREAVER_LOCK);
        data.m_128473_("det_chara_absolute_ticks");
        data.m_128473_("det_chara_reset_pulse_cd");
        data.m_128473_(TAG_DASH_TICKS);
        data.m_128473_(TAG_DASH_VX);
        data.m_128473_(TAG_DASH_VY);
        data.m_128473_(TAG_DASH_VZ);
        data.m_128473_("det_real_knife_killstreak");
        data.m_128473_("det_real_knife_lastkill");
        for (String key : VOIDLINE_KEYS) {
            data.m_128473_(key);
        }
        for (String key : SPECIAL_HELL_PRESENTATION_KEYS) {
            data.m_128473_(key);
        }

        // Reset packets go out only when requested, when presentation state was found and when
        // player.f_8906_ is set, so a plain login with nothing showing sends none.
        if (sendPresentationReset && hadPresentation && player.f_8906_ != null) {
            ModNetworking.sendCinematicInputLock(player, 0);
            ModNetworking.sendForceLook(player, false, 0.0f, 0.0f);
            ModNetworking.sendCinematicBars(player, 0);
            ModNetworking.sendCinematicSubtitle(player, "", 1, 0);
            ModNetworking.sendCutscene(player, "", 0);
        }
    }

    private static boolean hasUndertalePresentationState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (DeathRefusalHandler.hasRuntimeState(player)) {
            return true;
        }
        for (String key : SPECIAL_HELL_PRESENTATION_KEYS) {
            if (data.m_128441_(key)) {
                return true;
            }
        }
        // Besides the presentation keys, a true hell_active flag or any hell_zone_uuid key also
        // counts. The key loops in cleanupRuntime do not remove these two.
        return data.m_128471_("hell_active") || data.m_128441_("hell_zone_uuid");
    }

    private static void copyInt(CompoundTag from, CompoundTag to, String key) {
        // Copies the integer when the key exists on the original; otherwise it removes the key
        // from the target so stale values do not survive.
        if (from.m_128441_(key)) {
            to.m_128405_(key, from.m_128451_(key));
        } else {
            to.m_128473_(key);
        }
    }

    private static void copyBoolean(CompoundTag from, CompoundTag to, String key) {
        if (from.m_128441_(key)) {
            to.m_128379_(key, from.m_128471_(key));
        } else {
            to.m_128473_(key);
        }
    }
}
