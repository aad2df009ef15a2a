/*
 * Lays a trail of ring entities across the ground for a player, one ring every second server tick,
 * moving outward from a start point along a direction. startTravel writes the whole travel state
 * into the player's persistent tag data. onPlayerTick then reads that state at the end of each
 * server-side player tick. It spawns a ring at the current distance, snapped to the top surface,
 * and advances the distance by the step. When the tick budget runs out, stop removes every key,
 * and the handler goes idle until startTravel runs again.
 */
package com.example.examplemod.events;

import com.example.examplemod.entity.VoidRingEntity;
import com.example.examplemod.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VoidRingTravelTicker {
    /**
     * Keys under which one player's travel state lives in persistent data; all of them are written
     * by startTravel and removed by stop.
     */
    private static final String TAG_ACTIVE = "det_vring_active";
    private static final String TAG_TICKS_LEFT = "det_vring_ticks_left";
    private static final String TAG_SPAWN_CD = "det_vring_spawn_cd";
    private static final String TAG_SX = "det_vring_sx";
    private static final String TAG_SY = "det_vring_sy";
    private static final String TAG_SZ = "det_vring_sz";
    private static final String TAG_DX = "det_vring_dx";
    private static final String TAG_DY = "det_vring_dy";
    private static final String TAG_DZ = "det_vring_dz";
    private static final String TAG_DIST = "det_vring_dist";
    private static final String TAG_STEP = "det_vring_step";

    private static final int RING_LIFETIME = 100;
    private static final int SPAWN_EVERY = 1;
    private static final double Y_LIFT =0.20;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side counts, so each player advances once per server
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;

        CompoundTag data = sp.getPersistentData();
        if (!data.m_128471_(TAG_ACTIVE)) return;

        int ticksLeft = data.m_128451_(TAG_TICKS_LEFT);
        // The tick budget is the only normal way a trail ends; the distance keeps growing past the
        // requested length until the budget reaches zero.
        if (ticksLeft <= 0) {
            stop(data);
            return;
        }
        data.m_128405_(TAG_TICKS_LEFT, ticksLeft - 1);

        int cd = data.m_128451_(TAG_SPAWN_CD);
        if (cd > 0) {
            data.m_128405_(TAG_SPAWN_CD, cd - 1);
            return;
        }
        // Resetting to SPAWN_EVERY (1) makes the next tick only count the cooldown down to 0, so
        // rings appear on every second tick, which matches the (SPAWN_EVERY + 1) factor in
        // startTravel.
        data.m_128405_(TAG_SPAWN_CD, SPAWN_EVERY);

        double sx = data.m_128459_(TAG_SX), sy = data.m_128459_(TAG_SY), sz = data.m_128459_(TAG_SZ);
        double dx = data.m_128459_(TAG_DX), dy = data.m_128459_(TAG_DY), dz = data.m_128459_(TAG_DZ);
        double dist = data.m_128459_(TAG_DIST), step = data.m_128459_(TAG_STEP);

        if (dist < 0) { stop(data); return; }

        Vec3 start = new Vec3(sx, sy, sz);
        // The stored direction is normalized again, so dist is a true distance in blocks.
        Vec3 dir = new Vec3(dx, dy, dz).m_82541_();
        Vec3 p = start.m_82549_(dir.m_82490_(dist));

        // Only the x and z of the point are used, so the ring is placed on the highest
        // motion-blocking, non-leaf block there, whatever the start height or the vertical part of
        // the direction.
        BlockPos top = sl.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.m_274561_(p.f_82479_, 0, p.f_82481_)
        );
        double y = top.m_123342_() + 0.06;


        Vec3 ringPos = new Vec3(p.f_82479_, y, p.f_82481_);
        // If no entity is created, this ring is skipped, but the distance still advances below.
        VoidRingEntity ring = ModEntities.VOID_RING.get().m_20615_(sl);
        if (ring != null) {
            ring.init(ringPos, RING_LIFETIME);
            sl.m_7967_(ring);
        }

        // The first ring sits at distance 0 (the start point) because the distance grows only
        // after a spawn.
        data.m_128347_(TAG_DIST, dist + step);
    }

    private static void stop(CompoundTag tag) {
        // Removing every key makes m_128471_(TAG_ACTIVE) read false, so the tick handler stops.
        tag.m_128473_(TAG_ACTIVE); tag.m_128473_(TAG_TICKS_LEFT); tag.m_128473_(TAG_SPAWN_CD);
        tag.m_128473_(TAG_SX); tag.m_128473_(TAG_SY); tag.m_128473_(TAG_SZ);
        tag.m_128473_(TAG_DX); tag.m_128473_(TAG_DY); tag.m_128473_(TAG_DZ);
        tag.m_128473_(TAG_DIST); tag.m_128473_(TAG_STEP);
    }

    /**
     * Overwrites any travel already in progress for this player; the first ring spawns on the next
     * tick because the cooldown starts at 0.
     */
    public static void startTravel(ServerPlayer sp, Vec3 start, Vec3 dir, double distance, double step) {
        CompoundTag data = sp.getPersistentData();
        data.m_128379_(TAG_ACTIVE, true);

        // Example: distance 10, step 0.5 gives ceil(20) * 2 + 10 = 50 ticks.
        int maxTicks = (int)Math.ceil(distance / step) * (SPAWN_EVERY + 1) + 10;
        data.m_128405_(TAG_TICKS_LEFT, maxTicks);
        data.m_128405_(TAG_SPAWN_CD, 0);

        data.m_128347_(TAG_SX, start.f_82479_); data.m_128347_(TAG_SY, start.f_82480_); data.m_128347_(TAG_SZ, start.f_82481_);
        Vec3 n = dir.m_82541_();
        data.m_128347_(TAG_DX, n.f_82479_); data.m_128347_(TAG_DY, n.f_82480_); data.m_128347_(TAG_DZ, n.f_82481_);
        data.m_128347_(TAG_DIST, 0.0);
        // The step stored for the trail is never below 0.20 blocks, so the rings never pile up on
        // one spot.
        data.m_128347_(TAG_STEP, Math.max(0.20, step));
    }

}
