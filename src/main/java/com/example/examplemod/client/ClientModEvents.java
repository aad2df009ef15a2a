/*
 * Binds each of the mod's entity types to its renderer during client setup and logs when this is
 * done. The bindings are queued with enqueueWork and run after the setup event is handled, not
 * inside the handler itself.
 */
package com.example.examplemod.client;

import com.example.examplemod.Determinant;
import com.example.examplemod.client.fx.render.DeathRefusalVfxRenderer;
import com.example.examplemod.client.render.GrabAnchorRenderer;
import com.example.examplemod.client.render.KnifeActorRenderer;
import com.example.examplemod.client.render.KnifeSlashVfxRenderer;
import com.example.examplemod.client.render.RiftSeamRenderer;
import com.example.examplemod.client.render.SpecialHellZoneRenderer;
import com.example.examplemod.client.render.VoidRingRenderer;
import com.example.examplemod.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork puts the bindings on the main thread, because setup events may fire on
        // parallel worker threads.
        event.enqueueWork(() -> {
            // Each call pairs a registered entity type with its renderer's constructor, and the
            // client uses that constructor to make the renderer.
            EntityRenderers.m_174036_(ModEntities.SPECIAL_HELL_ZONE.get(), SpecialHellZoneRenderer::new);
            EntityRenderers.m_174036_(ModEntities.KNIFE_ACTOR.get(), KnifeActorRenderer::new);
            EntityRenderers.m_174036_(ModEntities.GRAB_ANCHOR.get(), GrabAnchorRenderer::new);
            EntityRenderers.m_174036_(ModEntities.RIFT_SEAM.get(), RiftSeamRenderer::new);
            EntityRenderers.m_174036_(ModEntities.VOID_RING.get(), VoidRingRenderer::new);
            EntityRenderers.m_174036_(ModEntities.KNIFE_SLASH_VFX.get(), KnifeSlashVfxRenderer::new);
            EntityRenderers.m_174036_(ModEntities.DEATH_REFUSAL_VFX.get(), DeathRefusalVfxRenderer::new);
            // This log line confirms that all seven bindings above ran.
            Determinant.LOGGER.info("Client renderers registered for {}", "determinant");
            Determinant.LOGGER.info("Minecraft user >> {}", Minecraft.m_91087_().m_91094_().m_92546_());
        });
    }

}
