package com.example.examplemod.common.combat;

import com.example.examplemod.network.ModNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Decides when a Real Knife bonus hit flashes the attacker's screen. Ordinary hits already get
 * the slash combo feedback, so only the hits that end something flash.
 */
public final class ImpactFlashRules {
    /**
     * The fourth hit of a knife combo (RealKnifeItem's COMBO_MAX).
     */
    private static final int FINISHER_STEP = 4;
    /**
     * The LV bonus at LV 20 (20 + 5 + 8); a hit this strong flashes at full strength.
     */
    private static final float FULL_STRENGTH_DAMAGE = 33.0F;
    private static final float MIN_STRENGTH = 0.35F;
    private static final int FLASH_TICKS = 2;

    private ImpactFlashRules() {
    }

    /**
     * Called after the bonus damage has been dealt, so a target that died from it reads as not
     * alive here.
     */
    public static void maybeSend(ServerPlayer player, LivingEntity target, float damage, int comboStep) {
        boolean finisher = comboStep >= FINISHER_STEP;
        boolean killed = !target.m_6084_();
        if (!finisher && !killed) return;

        float strength = Mth.m_14036_(damage / FULL_STRENGTH_DAMAGE, MIN_STRENGTH, 1.0F);
        ModNetworking.sendImpactFlash(player, strength, FLASH_TICKS);
    }
}
