/*
 * Counts down a trail timer kept in each living entity's persistent data and spawns particles on
 * that entity on every server level tick while the timer is positive. At the end of each tick it
 * collects, for every player, the living entities within 128 blocks whose timer is above zero.
 * Each such entity is ticked once, and three particle bursts are sent at 60% of its height. An
 * entity that is not near any player keeps its timer unchanged until a player comes within range.
 */
package com.example.examplemod.events;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ThrownMobTrailTicker {

    /**
     * The key holds the number of ticks of trail left. getInt returns 0 for a missing key, so
     * entities without it never pass the filter below.
     */
    private static final String TAG_THROW_TRAIL = "det_throw_trail";

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // The tick event fires in both phases, so acting only in END gives one decrement per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;

        // Only entities near players are scanned; the set keeps an entity from
        // being ticked twice when the areas of several players overlap.
        Set<Integer> processed = new HashSet<>();

        for (ServerPlayer player : level.m_6907_()) {
            // Radio de 128 bloques alrededor del jugador
            AABB area = player.m_20191_().m_82400_(128.0);
            
            List<LivingEntity> list = level.m_6443_(
                    LivingEntity.class,
                    area,
                    e -> e.m_6084_() && e.getPersistentData().m_128451_(TAG_THROW_TRAIL) > 0
            );

            for (LivingEntity e : list) {
                // The entity id keeps entities in overlapping player areas from being processed
                // twice. The set is rebuilt every tick, so each entity is decremented at most once
                // per tick.
                if (!processed.add(e.m_19879_())) continue;

                CompoundTag tag = e.getPersistentData();
                int t = tag.m_128451_(TAG_THROW_TRAIL);
                // A stored value of 1 drops to 0 below and fails the next tick's filter, so a
                // timer of N gives exactly N ticks of particles.
                if (t <= 0) continue;

                // tick down
                tag.m_128405_(TAG_THROW_TRAIL, t - 1);

                // Spawn particles near mid-body
                Vec3 p = e.m_20182_().m_82520_(0, e.m_20206_() * 0.60, 0);

                // Each call takes a count, an XYZ spread and a speed. The three types use counts
                // 3, 2 and 1, and the middle one moves fastest at speed 0.25.
                level.m_8767_(
                        ParticleTypes.f_123745_,
                        p.f_82479_, p.f_82480_, p.f_82481_,
                        3,              // the amount of particles
                        0.12, 0.12, 0.12, // XYZ spread
                        0.01
                );

                level.m_8767_(
                        ParticleTypes.f_123797_,
                        p.f_82479_, p.f_82480_, p.f_82481_,
                        2,
                        0.08, 0.08, 0.08,
                        0.25
                );

                level.m_8767_(
                        ParticleTypes.f_123759_,
                        p.f_82479_, p.f_82480_, p.f_82481_,
                        1,
                        0.10, 0.10, 0.10,
                        0.01
                );
            }
        }
    }
}
