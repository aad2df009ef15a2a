package com.example.examplemod.common.combat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UndertaleLifecycleEvents {

    private UndertaleLifecycleEvents() {
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original)) return;
        if (!(event.getEntity() instanceof ServerPlayer clone)) return;
        UndertaleRuntimeCleanup.copyPersistentProgress(original, clone);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Respawn, login and dimension change all do the same thing. They clear runtime keys while
        // keeping the death-refusal-used flag and requesting the presentation reset, then rebuild
        // level-based stats from the stored LV.
        UndertaleRuntimeCleanup.cleanupRuntime(player, true, true);
        UndertaleRuntimeCleanup.reapplyProgression(player);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UndertaleRuntimeCleanup.cleanupRuntime(player, true, true);
        UndertaleRuntimeCleanup.reapplyProgression(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UndertaleRuntimeCleanup.cleanupRuntime(player, true, true);
        UndertaleRuntimeCleanup.reapplyProgression(player);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // No reset packets are requested here; only the runtime keys are removed, so they do not
        // stay in the player's saved data.
        UndertaleRuntimeCleanup.cleanupRuntime(player, true, false);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The same cleanup runs for every player still online when the server stops.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            UndertaleRuntimeCleanup.cleanupRuntime(player, true, false);
        }
    }
}
