/*
 * Keeps the Hell aftermath zone going, one call per tick. On even ticks and on every fifth tick it
 * spawns floor particles around the given center. On every call it gives each living entity in the
 * zone, except the caster, short weakness and slowness.
 */
package com.example.examplemod.abilities;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

public class AftermathEffects {

    /** Called every tick during Hell aftermath. */
    public static void tickHellAftermath(ServerLevel level, ServerPlayer caster, double cx, double cy, double cz) {
        double radius = 18.0;

        // Segment 1: floor particles
        if (level.m_46467_() % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123762_,
                    cx, cy + 0.05, cz,
                    8, radius * 0.25, 0.1, radius * 0.25, 0.01);
        }

        // This uses the same even-tick condition as above, so both floor layers spawn together;
        // ticks divisible by 10 also get the fifth-tick layer.
        if (level.m_46467_() % 2 == 0) {

            level.m_8767_(ParticleTypes.f_123783_,
                    cx, cy + 0.05, cz,
                    10, radius * 0.35, 0.15, radius * 0.35, 0.01);

        }

        // Occasional extra particles slightly above the floor
        if (level.m_46467_() % 5 == 0) {
            level.m_8767_(ParticleTypes.f_123744_,
                    cx, cy + 0.25, cz,
                    5, radius * 0.18, 0.05, radius * 0.18, 0.01);
        }

        // Segment 2: mobs inside the zone get weakness + slowness
        AABB box = new AABB(
                cx - radius, cy - 2.0, cz - radius,
                cx + radius, cy + 4.0, cz + radius
        );

        // The zone is a box 36 blocks wide that runs from 2 blocks below to 4 above the center.
        List<LivingEntity> mobs = level.m_6443_(LivingEntity.class, box, e ->
                e.m_6084_()
                        && e != caster
        );

        // Each 40-tick effect is applied again on every call, so it stays while the entity is
        // inside and lapses within 2 seconds after it leaves or the aftermath stops.
        for (LivingEntity e : mobs) {
            // Weakness
            e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, true));
            // Slowness
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, true));
        }
    }
}
