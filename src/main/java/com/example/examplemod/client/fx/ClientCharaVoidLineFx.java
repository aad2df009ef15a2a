/*
 * Draws a red particle line between two points sent by the server. trigger() picks a level of
 * detail from the viewer's distance, queues an instance in ACTIVE, and starts the matching
 * cut-line effect in ClientCharaCinematicVfx. Each client tick at END advances every queued
 * instance by one tick. An instance spends chargeTicks scattering dust along the line, then bursts
 * particles sideways and upward until it is removed. The list is touched only from trigger() and
 * the tick handler, so both must run on the client thread.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.network.CharaVoidLineFxS2CPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-only void-line VFX for the Chara finisher.
 *
 * Scatters red dust particles along the line between the two packet points while charging,
 * then bursts them sideways and upward along the line once the charge is over.
 */
@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientCharaVoidLineFx {

    /**
     * Running instances, oldest first. trigger() trims it so at most four run at once.
     */
    private static final List<VoidLineInstance> ACTIVE = new ArrayList<>();

    private static final DustParticleOptions RED_CORE =
            new DustParticleOptions(new Vector3f(0.95F, 0.04F, 0.04F), 1.70F);

    private static final DustParticleOptions RED_SOFT =
            new DustParticleOptions(new Vector3f(0.55F, 0.02F, 0.02F), 1.20F);

    private static final DustParticleOptions RED_FLASH =
            new DustParticleOptions(new Vector3f(1.00F, 0.20F, 0.16F), 2.40F);

    private ClientCharaVoidLineFx() {}

    public static void trigger(CharaVoidLineFxS2CPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Drops the packet when no world or player is loaded, because the distance check needs the
        // player's position.
        if (mc.f_91074_ == null || mc.f_91073_ == null || packet == null) return;

        Vec3 a = new Vec3(packet.ax(), packet.ay(), packet.az());
        Vec3 b = new Vec3(packet.bx(), packet.by(), packet.bz());
        Vec3 mid = a.m_82549_(b).m_82490_(0.5D);
        double dist = mc.f_91074_.m_20182_().m_82554_(mid);

        // Cheap LOD: nearer players get denser particle layers.
        int lod = dist < 48.0D ? 3 : (dist < 96.0D ? 2 : 1);
        if (dist > 144.0D) return;

        while (ACTIVE.size() > 3) ACTIVE.remove(0);
        ACTIVE.add(new VoidLineInstance(packet, lod));

        // Also play the cinematic cut-line layer.
        ClientCharaCinematicVfx.playCharaCutLine(
                a, b,
                packet.width(),
                packet.chargeTicks() + packet.burstTicks() + 78,
                packet.chargeTicks(),
                packet.seed(),
                packet.power()
        );
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no world, queued instances have nowhere to spawn particles, so they are discarded
        // instead of waiting.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            ACTIVE.clear();
            return;
        }

        Iterator<VoidLineInstance> it = ACTIVE.iterator();
        while (it.hasNext()) {
            VoidLineInstance fx = it.next();
            fx.tick(mc);
            // An instance is removed once its age passes chargeTicks + burstTicks + 12, which
            // leaves 12 extra ticks of burst particles after the burst ramp has reached its full
            // value.
            if (fx.age > fx.chargeTicks + fx.burstTicks + 12) it.remove();
        }
    }

    private static final class VoidLineInstance {
        final Vec3 start;
        final Vec3 end;
        final float width;
        final int chargeTicks;
        final int burstTicks;
        final float power;
        final long seed;
        final int lod;
        int age = 0;

        /**
         * Clamps the packet values. burstTicks is at least 1, so the burst-phase division in
         * tick() never divides by zero. Width and power have small floors so the spread never
         * collapses to zero.
         */
        VoidLineInstance(CharaVoidLineFxS2CPacket packet, int lod) {
            this.start = new Vec3(packet.ax(), packet.ay(), packet.az());
            this.end = new Vec3(packet.bx(), packet.by(), packet.bz());
            this.width = Math.max(0.05F, packet.width());
            this.chargeTicks = Math.max(0, packet.chargeTicks());
            this.burstTicks = Math.max(1, packet.burstTicks());
            this.power = Math.max(0.10F, packet.power());
            this.seed = packet.seed();
            this.lod = lod;
        }

        void tick(Minecraft mc) {
            // Reseeded on every tick from the packet seed and the age. Two clients given the same
            // packet therefore draw the same pattern on the same tick.
            RandomSource random = RandomSource.m_216335_(seed + age * 17L);
            Vec3 d = end.m_82546_(start);
            double len = d.m_82553_();
            // A line shorter than 0.01 has no usable direction, so the tick returns before
            // anything is spawned or the age advances.
            if (len < 0.01D) return;
            Vec3 dir = d.m_82490_(1.0D / len);

            if (age < chargeTicks) {
                float u = chargeTicks <= 0 ? 1.0F : (float) age / (float) chargeTicks;
                // Particle count rises with lod and with charge progress. Example: at lod 3 it
                // starts at 34 and approaches 48 near the end of the charge.
                int points = (int) (10 + lod * 8 + u * 14);
                for (int i = 0; i < points; i++) {
                    double t = random.m_188500_();
                    Vec3 p = start.m_82549_(dir.m_82490_(len * t));
                    mc.f_91073_.m_7106_(random.m_188499_() ? RED_CORE : RED_SOFT,
                            p.f_82479_, p.f_82480_, p.f_82481_,
                            (random.m_188500_() - 0.5D) * 0.020D,
                            0.010D,
                            (random.m_188500_() - 0.5D) * 0.020D);
                }
            } else {
                int burstAge = age - chargeTicks;
                float u = Math.min(1.0F, burstAge / (float) burstTicks);
                // About one burst center per block at lod 2, clamped to between 8 and 36. Example:
                // a 20-block line at lod 3 gives 20 × 1.21 = 24 centers.
                int centers = Math.max(8, (int) Math.min(36, len * (0.55D + lod * 0.22D)));
                // Sideways axis is the line direction crossed with up. A vertical line makes the
                // cross product near zero, so the x axis is used instead.
                Vec3 right = dir.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
                if (right.m_82556_() < 0.001D) right = new Vec3(1.0D, 0.0D, 0.0D);
                right = right.m_82541_();
                for (int c = 0; c < centers; c++) {
                    // Spreads the centers evenly from start to end, with both endpoints included.
                    double t = (double) c / (double) Math.max(1, centers - 1);
                    Vec3 center = start.m_82549_(dir.m_82490_(len * t));
                    for (int i = 0; i < lod * 3; i++) {
                        double side = (random.m_188500_() - 0.5D) * (width * 10.0D + power * 0.85D);
                        // The offset runs from −0.25 to +0.75 of the height, so particles lean
                        // upward. The height shrinks to 65% as the burst progresses.
                        double y = (random.m_188500_() - 0.25D) * (1.20D + power * 1.60D) * (1.0D - u * 0.35D);
                        Vec3 p = center.m_82549_(right.m_82490_(side)).m_82520_(0.0D, y, 0.0D);
                        mc.f_91073_.m_7106_(random.m_188501_() < 0.25F ? RED_FLASH : RED_CORE,
                                p.f_82479_, p.f_82480_, p.f_82481_,
                                right.f_82479_ * Math.signum(side) * 0.025D,
                                0.050D + random.m_188500_() * 0.040D,
                                right.f_82481_ * Math.signum(side) * 0.025D);
                    }
                    // True only when bits 0 and 2 of c are clear (c = 0, 2, 8, 10, 16, …), so only
                    // some centers get the extra particle.
                    if ((c & 5) == 0) {
                        mc.f_91073_.m_7106_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 0.0D, 0.04D, 0.0D);
                    }
                }
            }
            age++;
        }
    }
}
