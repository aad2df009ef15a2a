/*
 * Ties the player lifecycle to Undertale state. Every player gets a Mob capability that is saved
 * and loaded with the player. On death-clone, respawn, login, dimension change, logout and server
 * stop, the handlers call UndertaleRuntimeCleanup to clear transient keys. Clone also copies
 * persistent progress and Mob state to the new player. Respawn, login and dimension change then
 * rebuild LV stats and resend the Mob and Chara state. Logout and shutdown clear keys without
 * sending presentation resets.
 */
package com.example.examplemod.common.combat;

import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.mob.capability.IMobPlayerData;
import com.example.examplemod.mob.capability.MobCapabilities;
import com.example.examplemod.mob.capability.MobPlayerData;
import com.example.examplemod.mob.server.MobStateAccess;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UndertaleLifecycleEvents {

    private UndertaleLifecycleEvents() {
    }

    /**
     * Every player carries the Mob state; ICapabilitySerializable saves and loads it with the
     * player.
     */
    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player)) return;
        // One MobPlayerData per attached player. The LazyOptional and the serializer both close
        // over it, so capability lookups and NBT save/load work on the same object.
        MobPlayerData data = new MobPlayerData();
        LazyOptional<IMobPlayerData> holder = LazyOptional.of(() -> data);
        event.addCapability(new ResourceLocation("determinant", "mob_player_data"), new ICapabilitySerializable<CompoundTag>() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                // The holder is returned only when the requested capability is MOB_PLAYER_DATA;
                // any other capability gets an empty result, whatever the side.
                return MobCapabilities.MOB_PLAYER_DATA.orEmpty(cap, holder);
            }

            @Override
            public CompoundTag serializeNBT() {
                return data.save();
            }

            @Override
            public void deserializeNBT(CompoundTag tag) {
                data.load(tag);
            }
        });
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original)) return;
        if (!(event.getEntity() instanceof ServerPlayer clone)) return;
        // The runtime keys stay with the old player, so respawn clears them (and the client's
        // presentation) there.
        UndertaleRuntimeCleanup.cleanupRuntime(original, true, true);
        // The copy runs after cleanup, so only what copyPersistentProgress names explicitly (LV,
        // XP, selected ability, death-refusal flag, character and style) moves to the clone.
        UndertaleRuntimeCleanup.copyPersistentProgress(original, clone);
        // The dead player's capabilities are already invalidated; revive them just for the copy.
        original.reviveCaps();
        MobStateAccess.copyPersistent(original, clone);
        // Invalidated again after the copy, returning the original's capabilities to the state
        // they were in before reviveCaps.
        original.invalidateCaps();
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Respawn, login and dimension change all do the same thing. They clear runtime keys while
        // keeping the death-refusal-used flag and requesting the presentation reset, then rebuild
        // level-based stats from the stored LV, then resend the Mob and Chara state (the selection
        // screen opens while nothing is chosen).
        UndertaleRuntimeCleanup.cleanupRuntime(player, true, true);
        // Stats are rebuilt after cleanup and before the sync calls, so the syncs run with
        // LV-based stats already applied.
        UndertaleRuntimeCleanup.reapplyProgression(player);
        MobStateAccess.syncFull(player);
        PlayerCharacterState.sync(player, !PlayerCharacterState.hasSelected(player));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Same three-step sequence as onRespawn and onChangedDimension; keep them in step when
        // changing the order.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UndertaleRuntimeCleanup.cleanupRuntime(player, true, true);
        UndertaleRuntimeCleanup.reapplyProgression(player);
        MobStateAccess.syncFull(player);
        PlayerCharacterState.sync(player, !PlayerCharacterState.hasSelected(player));
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UndertaleRuntimeCleanup.cleanupRuntime(player, true, true);
        UndertaleRuntimeCleanup.reapplyProgression(player);
        MobStateAccess.syncFull(player);
        PlayerCharacterState.sync(player, !PlayerCharacterState.hasSelected(player));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The second argument keeps the death-refusal-used flag; false means no presentation reset
        // packets are sent on logout.
        UndertaleRuntimeCleanup.cleanupRuntime(player, true, false);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Each listed player gets the same cleanup as on logout, so runtime keys are cleared from
        // persistent data before the server stops.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            UndertaleRuntimeCleanup.cleanupRuntime(player, true, false);
        }
    }
}
