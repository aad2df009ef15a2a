/*
 * Holds the capability handle for per-player mob data and registers the IMobPlayerData type on the
 * mod event bus when RegisterCapabilitiesEvent fires. The handle is resolved through a
 * CapabilityToken, and code such as the audio controller looks players up with it.
 */
package com.example.examplemod.mob.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MobCapabilities {
    public static final Capability<IMobPlayerData> MOB_PLAYER_DATA = CapabilityManager.get(new CapabilityToken<>() {
    });

    private MobCapabilities() {
    }

    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(IMobPlayerData.class);
    }
}
