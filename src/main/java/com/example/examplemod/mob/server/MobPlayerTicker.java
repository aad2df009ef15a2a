/*
 * Drives all per-tick Mob logic from the end phase of each server player tick. Players who are not
 * Mob are cleared and their per-owner controller state is cleaned up. For Mob players, survival
 * progression runs first. Only if Mob is active afterwards do the transformation, pressure, field,
 * presence, debris, macro, ability and audio steps run, in that order.
 */
package com.example.examplemod.mob.server;

import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.server.ability.MobAbilityRouter;
import com.example.examplemod.mob.server.audio.MobAudioSyncController;
import com.example.examplemod.mob.server.debris.MobDebrisController;
import com.example.examplemod.mob.server.macro.MobMacroChunkController;
import com.example.examplemod.mob.server.transform.MobTransformationController;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobPlayerTicker {
    private MobPlayerTicker() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Skipping the START phase means each player is processed once per tick. The tick is also
        // skipped when the level's f_46443_ flag is set.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        MobStateAccess.get(player).ifPresent(data -> tickActivePlayer(player, data));
    }

    private static void tickActivePlayer(ServerPlayer player, IMobPlayerData data) {
        if (!PlayerCharacterState.isMob(player)) {
            MobPercentageSystem.clear(player);
            cleanupInactivePlayer(player);
            return;
        }

        // Progression runs before the active check, so any change it makes to isMobActive takes
        // effect in this same tick.
        MobSurvivalProgressionService.tick(player, data);
        if (!data.isMobActive()) {
            cleanupInactivePlayer(player);
            return;
        }

        MobTransformationController.tick(player, data);
        // The question phase is read after the transformation controller has ticked, so the
        // pressure budget recovers at the current phase's rate.
        MobExtractionPressureService.tick(player, data, MobTransformationController.getQuestionPhase(player));
        MobPsychicFieldService.tick(player, data);
        MobPresenceService.tick(player, data);
        MobDebrisController.tickOwner(player, data);
        MobMacroChunkController.tickOwner(player, data);
        MobAbilityRouter.tick(player, data);
        MobAudioSyncController.tick(player, data);
    }

    /**
     * Runs on every tick while a player is inactive. Removing an absent pressure entry does
     * nothing, so the repeated calls are harmless there.
     */
    private static void cleanupInactivePlayer(ServerPlayer player) {
        MobTransformationController.cleanupForOwner(player);
        MobAbilityRouter.cleanupForOwner(player);
        MobDebrisController.cleanupForOwner(player);
        MobMacroChunkController.cleanupForOwner(player);
        MobExtractionPressureService.cleanupForOwner(player);
    }
}
