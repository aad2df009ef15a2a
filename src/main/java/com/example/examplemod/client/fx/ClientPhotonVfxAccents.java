/*
 * Plays authored Photon effects through reflection, only when the "photon" mod is loaded.
 * triggerCinematicAccent maps five sequence ages to effect ids in the "determinant" namespace, and
 * playPhotonAccent plays any id the caller gives. Both funnel into tryPlayBlockEffect. That method
 * catches every error and warns once per session through warnedFailure.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.Determinant;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

/**
 * Small reflection bridge for Photon Particle Effects.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPhotonVfxAccents {
    /**
     * Never reset, so only the first failure of the run is logged.
     */
    private static boolean warnedFailure;

    private ClientPhotonVfxAccents() {
    }

    /**
     * Acts only at ages 20, 55, 105, 122 and 170. For example, age 122 with deathProfile set plays
     * determinant:photon/death_refusal/chara/detonation; without it, the id uses the
     * photon/dev_test/ folder.
     */
    public static void triggerCinematicAccent(Level level, Vec3 center, int age, boolean deathProfile) {
        if (level == null || center == null || !ModList.get().isLoaded("photon")) {
            return;
        }
        ResourceLocation effect = null;
        if (age == 20) {
            effect = effect("chara/first_pull", deathProfile);
        } else if (age == 55) {
            effect = effect("chara/violent_implosion", deathProfile);
        } else if (age == 105) {
            effect = effect("chara/compression_hold", deathProfile);
        } else if (age == 122) {
            effect = effect("chara/detonation", deathProfile);
        } else if (age == 170) {
            effect = effect("chara/aftermath", deathProfile);
        }
        if (effect != null) {
            tryPlayBlockEffect(level, center, effect);
        }
    }

    /** Plays the given Photon effect at a world position. */
    public static void playPhotonAccent(Level level, ResourceLocation effectLocation, Vec3 center) {
        if (level == null || center == null || effectLocation == null || !ModList.get().isLoaded("photon")) {
            return;
        }
        tryPlayBlockEffect(level, center, effectLocation);
    }

    private static ResourceLocation effect(String path, boolean deathProfile) {
        return new ResourceLocation("determinant", deathProfile ? "photon/death_refusal/" + path : "photon/dev_test/" + path);
    }

    /**
     * Resolves the effect by id, wraps it in a BlockEffect at the block position computed from
     * center, sets its check state to false and then starts it.
     */
    private static void tryPlayBlockEffect(Level level, Vec3 center, ResourceLocation effectLocation) {
        try {
            Class<?> helperClass = Class.forName("com.lowdragmc.photon.client.fx.FXHelper");
            Class<?> fxClass = Class.forName("com.lowdragmc.photon.client.fx.FX");
            Class<?> blockEffectClass = Class.forName("com.lowdragmc.photon.client.fx.BlockEffect");

            Method getFx = helperClass.getMethod("getFX", ResourceLocation.class);
            Object fx = getFx.invoke(null, effectLocation);
            // An unknown id returns here without any warning, so a mistyped path stays silent.
            if (fx == null) {
                return;
            }

            Constructor<?> constructor = blockEffectClass.getConstructor(fxClass, Level.class, BlockPos.class);
            Object blockEffect = constructor.newInstance(fx, level, BlockPos.m_274446_(center));

            Method setCheckState = blockEffectClass.getMethod("setCheckState", boolean.class);
            setCheckState.invoke(blockEffect, false);

            Method start = blockEffectClass.getMethod("start");
            start.invoke(blockEffect);
        } catch (Throwable error) {
            if (!warnedFailure) {
                warnedFailure = true;
                Determinant.LOGGER.warn("Photon cinematic accent failed; continuing without authored Photon detail effects.", error);
            }
        }
    }
}
