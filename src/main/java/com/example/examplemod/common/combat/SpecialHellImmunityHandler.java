package com.example.examplemod.common.combat;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels all damage except out_of_world while the player carries the
 * "hell_immune" flag.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpecialHellImmunityHandler {

    private SpecialHellImmunityHandler() {}

    /**
     * Cancelling the attack event stops the damage before it is applied.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;

        // Players without this flag set to true take damage as normal.
        if (!player.getPersistentData().m_128471_("hell_immune")) return;

        // The source is matched by its message id string; every other id is cancelled.
        DamageSource src = event.getSource();

        // 放行 out_of_world 伤害
        if ("outOfWorld".equals(src.m_19385_())) return;

        // Hell lockdown: block everything else.
        event.setCanceled(true);
    }
}
