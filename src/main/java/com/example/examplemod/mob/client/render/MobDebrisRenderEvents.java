/*
 * At client setup, binds the debris entity type to MobDebrisRenderer. The binding goes through
 * enqueueWork so it runs on the main thread after the parallel setup stage, not on a setup worker
 * thread.
 */
package com.example.examplemod.mob.client.render;

import com.example.examplemod.registry.ModEntities;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "determinant", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MobDebrisRenderEvents {

    private MobDebrisRenderEvents() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            EntityRenderers.m_174036_(ModEntities.MOB_DEBRIS.get(), MobDebrisRenderer::new);
        });
    }
}
