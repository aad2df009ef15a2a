/*
 * Hides two parts of the local player's model for one render pass while
 * ClientLeftArmHide.shouldHide() holds, then shows them again. The Pre handler clears their
 * visibility flags and the Post handler sets them back.
 */
package com.example.examplemod.client.events;

import com.example.examplemod.client.ClientLeftArmHide;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "determinant",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT
)
public class LeftArmHideRenderHook {

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
        if (!player.equals(Minecraft.m_91087_().f_91074_)) return;
        if (!ClientLeftArmHide.shouldHide()) return;

        // The model belongs to the renderer, not to the player. Flags left false here would carry
        // into every later render that goes through the same renderer.
        PlayerModel<?> model = (PlayerModel<?>) event.getRenderer().m_7200_();
        model.f_102812_.f_104207_ = false;
        model.f_103374_.f_104207_ = false;
    }

    /**
     * Restores the parts without checking shouldHide(), so they come back even if the hide state
     * changed between Pre and Post.
     */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
        if (!player.equals(Minecraft.m_91087_().f_91074_)) return;

        PlayerModel<?> model = (PlayerModel<?>) event.getRenderer().m_7200_();
        model.f_102812_.f_104207_ = true;
        model.f_103374_.f_104207_ = true;
    }
}
