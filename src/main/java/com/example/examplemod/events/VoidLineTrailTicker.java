/*
 * Runs a per-player line ability as a state machine kept in the player's persistent data and
 * advanced once per server player tick. Endpoints a and b, the width and several timers are read
 * from keys. The trail timer counts down while a red charging line is drawn, and the delay counts
 * down to a single detonation. Detonation plays sounds, sends impact FX, starts a burst animation
 * and applies damage in the same tick, and a done flag stops the damage from repeating. Dust is
 * spawned only when the caster is not Chara, while a Chara caster gets a dialogue line on
 * detonation. Once both timers reach zero, the stored endpoints are removed.
 */
package com.example.examplemod.events;

import com.example.examplemod.common.chara.CharaDialogueHandler;
import com.example.examplemod.common.chara.CharaDialogueTrigger;
import com.example.examplemod.common.character.PlayerCharacterState;
import com.example.examplemod.network.ModNetworking;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VoidLineTrailTicker {

    /**
     * Colors are RGB in 0..1 followed by a particle size. FLASH is the brightest and largest dust,
     * used for the detonation frame and the outer shells.
     */
    private static final DustParticleOptions RED_CORE = new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.05f), 2.2f);
    private static final DustParticleOptions RED_SOFT = new DustParticleOptions(new Vector3f(0.60f, 0.05f, 0.05f), 1.6f);
    private static final DustParticleOptions RED_FLASH = new DustParticleOptions(new Vector3f(1.00f, 0.18f, 0.18f), 4.2f);

    // Overall size multiplier for the particle effects.
    private static final float SCALE = 3.0f;

    // Burst animation tuning (server-side particle script)
    private static final int BURST_ANIM_TICKS = 12; // ~0.6s

    // Fake impact + shake triggered on detonation to sell the "boom".
    private static final int IMPACT_FLASH_TICKS = 3;
    /**
     * Passed to every tracking client on detonation, while the shake strength comes from the
     * stored power.
     */
    private static final int SHAKE_TICKS = 14;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        CompoundTag data = player.getPersistentData();
        // The a-x key acts as the presence flag for the whole ability. After cleanup removes it,
        // this handler returns at once without reading the other keys.
        if (!data.m_128441_("det_voidline_ax")) return;

        Vec3 a = new Vec3(data.m_128459_("det_voidline_ax"), data.m_128459_("det_voidline_ay"), data.m_128459_("det_voidline_az"));
        Vec3 b = new Vec3(data.m_128459_("det_voidline_bx"), data.m_128459_("det_voidline_by"), data.m_128459_("det_voidline_bz"));
        // The width scales the spread of the charging line and the base radius of the burst
        // shells.
        double width = data.m_128441_("det_voidline_width") ? data.m_128459_("det_voidline_width") : 0.35;

        int trailTicks = data.m_128451_("det_voidline_trail_ticks");
        if (trailTicks > 0) {
            // The timer is decremented before drawing, so spawnChargedLine gets the value from
            // before the step. A value of 75 gives intensity 0.
            data.m_128405_("det_voidline_trail_ticks", trailTicks - 1);

            // The charging line is only drawn for players who are not Chara.
            if (!PlayerCharacterState.isChara(player)) {
                spawnChargedLine(level, a, b, width, trailTicks);
            }
        }

        // fired is a one-shot latch. A missing delay reads as 0, so an ability with no delay fires
        // on the first tick it is seen.
        int fired = data.m_128451_("det_voidline_detonate_fired");
        int delay = data.m_128451_("det_voidline_detonate_delay");
        if (fired == 0) {
            if (delay > 0) {
                delay -= 1;
                data.m_128405_("det_voidline_detonate_delay", delay);
            }
            // Firing happens on the same tick the delay reaches 0, so a delay of 3 reads 2, 1, 0
            // and fires on the third tick.
            if (delay <= 0) {
                data.m_128405_("det_voidline_detonate_fired", 1);

                float power = data.m_128441_("det_voidline_detonate_power") ? data.m_128457_("det_voidline_detonate_power") : 2.6f;
                // The burst power gets its own key so the animation still has it after
                // detonate_power is removed below.
                data.m_128405_("det_voidline_burst_anim", BURST_ANIM_TICKS);
                data.m_128350_("det_voidline_burst_power", power);

                Vec3 mid = a.m_82549_(b).m_82490_(0.5);
                
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.3f, 0.62f);
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_11928_, SoundSource.PLAYERS, 1.8f, 0.92f);
                level.m_6263_(null, mid.f_82479_, mid.f_82480_, mid.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.1f, 0.80f);

                // The strength is capped at 1.2 × 1.6 = 1.92. The default power of 2.6 hits that
                // cap, while a power of 1.0 gives 1.2.
                float shakeStrength = 1.2f * Math.min(1.6f, power);
                ModNetworking.sendImpactFxToTracking(level, mid, shakeStrength, SHAKE_TICKS, IMPACT_FLASH_TICKS);

                // Chara dialogue hook: only when the ability actually detonates,
                // not while the line is still charging.
                if (PlayerCharacterState.isChara(player)) {
                    CharaDialogueHandler.trySpeak(player, CharaDialogueTrigger.VOID_LINE_DETONATE);
                } else {
                    impactLineFlash(level, a, b, power);
                }

                // Cuts the remaining trail to at most 14 ticks so cleanup follows soon after
                // firing. A trail already shorter than 14 is left as it is.
                data.m_128405_("det_voidline_trail_ticks", Math.min(data.m_128451_("det_voidline_trail_ticks"), 14));
                data.m_128473_("det_voidline_detonate_delay");
                data.m_128473_("det_voidline_detonate_power");
            }
        }

        int anim = data.m_128451_("det_voidline_burst_anim");
        if (anim > 0) {
            // The firework burst is only drawn for players who are not Chara.
            if (!PlayerCharacterState.isChara(player)) {
                float power = data.m_128441_("det_voidline_burst_power") ? data.m_128457_("det_voidline_burst_power") : 2.6f;
                // t counts up from 0. The firing tick sees anim 12 and t 0, and the last frame
                // sees anim 1 and t 11.
                int t = BURST_ANIM_TICKS - anim;
                runFireworkBurstAnimation(level, a, b, width, power, t);
            }

            // The timer counts down for Chara casters too, even though nothing is drawn, so
            // cleanup timing is the same for both.
            anim -= 1;
            data.m_128405_("det_voidline_burst_anim", anim);
            if (anim <= 0) {
                data.m_128473_("det_voidline_burst_anim");
                data.m_128473_("det_voidline_burst_power");
            }
        }

        // The defaults are a radius of 9 blocks and 28 damage when the keys are absent.
        double dmgRadius = data.m_128441_("det_voidline_detonate_radius") ? data.m_128459_("det_voidline_detonate_radius") : 9.0;
        float dmgAmount = data.m_128441_("det_voidline_detonate_damage") ? data.m_128457_("det_voidline_detonate_damage") : 28.0f;

        // Apply damage once (only when detonated).
        if (data.m_128451_("det_voidline_detonate_fired") == 1 && data.m_128451_("det_voidline_damage_done") == 0) {
            // This runs in the same tick that sets fired. The damage_done latch blocks repeats on
            // later ticks until cleanup removes both flags.
            applyDetonationDamage(level, player, a, b, dmgRadius, dmgAmount);
            data.m_128405_("det_voidline_damage_done", 1);
        }

        // Cleanup: once detonated AND anim/trail are finished, clear stored endpoints.
        if (data.m_128451_("det_voidline_detonate_fired") == 1 && data.m_128451_("det_voidline_trail_ticks") <= 0 && data.m_128451_("det_voidline_burst_anim") <= 0) {
            // Removing fired and damage_done as well lets the next use of the ability start with
            // both flags reading 0.
            data.m_128473_("det_voidline_ax");
            data.m_128473_("det_voidline_ay");
            data.m_128473_("det_voidline_az");
            data.m_128473_("det_voidline_bx");
            data.m_128473_("det_voidline_by");
            data.m_128473_("det_voidline_bz");
            data.m_128473_("det_voidline_width");
            data.m_128473_("det_voidline_detonate_fired");
            data.m_128473_("det_voidline_damage_done");
        }
    }

    private static void spawnChargedLine(ServerLevel level, Vec3 a, Vec3 b, double width, int ticksLeft) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        // Guards against a zero-length line, where the direction below would divide by almost
        // zero.
        if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1.0 / len);

        // Increase density as charge progresses (ticksLeft goes down);
        // the closer to 0, the more intense
        float intensity = clamp01(1.0f - (ticksLeft / 75.0f));
        // For example, 30 ticks left gives intensity 0.6, so 22 + (int) 9.6 = 31 points. At 0
        // ticks left there are 38 points.
        int points = 22 + (int) (16 * intensity);

        for (int i = 0; i < points; i++) {
            // Point i lands at a random spot inside the i-th of the equal slices along the line,
            // so t stays in [0, 1).
            double t = (i + level.f_46441_.m_188500_()) / points;
            Vec3 p = a.m_82549_(dir.m_82490_(len * t));

            level.m_8767_(RED_CORE, p.f_82479_, p.f_82480_, p.f_82481_, 1, width * 0.85, width * 0.25, width * 0.85, 0.0);
            // The chance of soft dust rises from 18% at the start of the charge to 63% at full
            // intensity.
            if (level.f_46441_.m_188501_() < (0.18f + 0.45f * intensity)) {
                level.m_8767_(RED_SOFT, p.f_82479_, p.f_82480_, p.f_82481_, 1, width * 1.25, width * 0.35, width * 1.25, 0.0);
            }
        }
    }

    private static void applyDetonationDamage(ServerLevel level, ServerPlayer owner, Vec3 a, Vec3 b, double radius, float damage) {
        // The box around the segment, widened by radius + 1, is only a coarse first pass. The
        // exact test below measures distance to the segment.
        AABB box = new AABB(a, b).m_82400_(radius + 1.0);
        DamageSource src = level.m_269111_().m_269075_(owner);

        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, ent -> ent != owner && ent.m_6084_())) {
            // Distance is measured from the entity's mid-height, not from its feet.
            double distSq = distanceSqPointToSegment(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), a, b);
            if (distSq > radius * radius) continue;

            // The damage source is attributed to the owner, and the owner itself is left out by
            // the filter above.
            e.m_6469_(src, damage);
            // The effect lasts 30 ticks at amplifier 1, is not ambient, and shows its particles.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true));

            // Knockback away from the line.
            Vec3 closest = closestPointOnSegment(e.m_20182_(), a, b);
            Vec3 pushDir = e.m_20182_().m_82546_(closest);
            // If the entity stands on the line, there is no direction away from it, so the entity
            // is pushed away from the owner instead.
            if (pushDir.m_82556_() < 1.0e-6) pushDir = e.m_20182_().m_82546_(owner.m_20182_());
            pushDir = pushDir.m_82541_();

            // The radius is capped at 3, so the knockback tops out at 2.3. The default radius of 9
            // gives 2.3.
            double kb = 1.25 + 0.35 * Math.min(3.0, radius);
            // The knockback is horizontal along pushDir, with a fixed upward component of 0.55.
            e.m_5997_(pushDir.f_82479_ * kb, 0.55, pushDir.f_82481_ * kb);
        }
    }

    private static double distanceSqPointToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double abLenSq = ab.m_82556_();
        // A segment shorter than this is treated as the single point a.
        if (abLenSq < 1.0e-9) return p.m_82557_(a);

        // t is the projection of p onto the segment as a fraction of ab, and clamping sends points
        // past either end to that endpoint. With a=(0,0,0), b=(10,0,0) and p=(15,3,0), t = 1.5 is
        // clamped to 1 and the result is 25 + 9 = 34.
        double t = p.m_82546_(a).m_82526_(ab) / abLenSq;
        t = clamp01d(t);
        Vec3 proj = a.m_82549_(ab.m_82490_(t));
        return p.m_82557_(proj);
    }

    private static Vec3 closestPointOnSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double abLenSq = ab.m_82556_();
        // Uses the same projection and clamping as distanceSqPointToSegment.
        if (abLenSq < 1.0e-9) return a;
        double t = p.m_82546_(a).m_82526_(ab) / abLenSq;
        t = clamp01d(t);
        return a.m_82549_(ab.m_82490_(t));
    }

    private static double clamp01d(double v) {
        if (v < 0.0) return 0.0;
        if (v > 1.0) return 1.0;
        return v;
    }

    private static void impactLineFlash(ServerLevel level, Vec3 a, Vec3 b, float power) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1.0 / len);

        // "Impact flash" (one frame) along the whole line.
        int points = 40;
        // With power 2.6, s = (0.18 + 0.26) × 3 = 1.32. The vertical spread is 35% of that.
        double s = (0.18 + 0.10 * power) * SCALE;
        for (int i = 0; i < points; i++) {
            // Dividing by points - 1 puts the first point exactly at a and the last exactly at b.
            double t = i / (double) (points - 1);
            Vec3 p = a.m_82549_(dir.m_82490_(len * t));
            level.m_8767_(RED_FLASH, p.f_82479_, p.f_82480_, p.f_82481_, 2, s, s * 0.35, s, 0.0);
        }
    }

    /**
     * "Fuegos artificiales" sphere bursts along the line.
     * Spherical shells of RED_FLASH, RED_CORE and RED_SOFT expand along the line
     * to look like fireworks exploding.
     */
    private static void runFireworkBurstAnimation(ServerLevel level, Vec3 a, Vec3 b, double width, float power, int t) {
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1.0 / len);

        // Animation progress 0..1
        float u = t / (float) (BURST_ANIM_TICKS - 1);
        // u = t / 11 runs from 0 to 1, and the easing grows fast early. At u = 0.5, grow is 1 -
        // 0.125 = 0.875.
        float grow = easeOutCubic(u);

        // Burst centers along the line
        int bursts = (int) Math.max(18, Math.min(42, Math.floor(len * 1.8)));
        // The number of bursts is floor(len × 1.8) clamped to 18..42. A 10-block line gives 18 and
        // a 30-block line gives 42. With width 0.35 and power 2.6, baseR is about 1.59 × 2.17 × 3
        // ≈ 10.35, and the radius grows by up to 42.12 more.
        double baseR = (0.75 + width * 2.4) * (1.0 + 0.45 * power) * SCALE;
        double radius = baseR + (5.4 * power) * grow * SCALE;

        // Number of points on each shell; embers join in the second half of the animation.
        int flashPts = (int) (90 + 120 * (1.0 - u) * power);
        // The point counts per shell shrink as u rises. At u = 0 with power 2.6, a burst has 402
        // flash points and 281 core points.
        int corePts = (int) (60 + 85 * (1.0 - u) * power);
        // Embers appear only in the last six frames, t = 6 to 11.
        boolean embers = (t >= 6);
        int emberPts = embers ? (int) (55 + 55 * (1.0 - u) * power) : 0;

        double jitter = 0.22 * SCALE;

        for (int i = 0; i < bursts; i++) {
            // bursts is at least 18, so the divisor is never zero, and the burst centers run from
            // a to b.
            double tt = i / (double) (bursts - 1);
            Vec3 center = a.m_82549_(dir.m_82490_(len * tt));

            // Add small offset so bursts don't look like a perfect line.
            center = center.m_82520_(
                    (level.f_46441_.m_188500_() - 0.5) * jitter,
                    (level.f_46441_.m_188500_() - 0.5) * (0.1 * SCALE),
                    (level.f_46441_.m_188500_() - 0.5) * jitter
            );

            // Shell particles
            spawnSphereShell(level, center, radius, flashPts, RED_FLASH);
            // The core shell sits inside at 0.60 of the radius, and the ember shell sits between
            // at 0.86.
            spawnSphereShell(level, center, radius * 0.60, corePts, RED_CORE);
            if (embers) {
                spawnSphereShell(level, center, radius * 0.86, emberPts, RED_SOFT);
            }
        }

        // Extra central pop at the middle of the line to make the burst feel bigger.
        Vec3 mid = a.m_82549_(b).m_82490_(0.5);
        // The middle pop is larger than the other shells, at 1.22 of the radius.
        spawnSphereShell(level, mid, radius * 1.22, (int) (110 + 90 * (1.0 - u) * power), RED_FLASH);
        if (embers) {
            spawnSphereShell(level, mid, radius * 0.95, (int) (90 + 65 * (1.0 - u) * power), RED_SOFT);
        }
    }

    private static void spawnSphereShell(ServerLevel level, Vec3 center, double radius, int points, DustParticleOptions dust) {
        for (int i = 0; i < points; i++) {
            // Random direction by normalizing a random point in the unit cube.
            double x = level.f_46441_.m_188500_() * 2.0 - 1.0;
            double y = level.f_46441_.m_188500_() * 2.0 - 1.0;
            double z = level.f_46441_.m_188500_() * 2.0 - 1.0;
            double mag = Math.sqrt(x * x + y * y + z * z);
            // Directions too short to normalize are skipped, so a shell can end up with slightly
            // fewer particles than requested.
            if (mag < 1e-6) continue;
            x /= mag;
            y /= mag;
            z /= mag;

            double px = center.f_82479_ + x * radius;
            double py = center.f_82480_ + y * radius;
            double pz = center.f_82481_ + z * radius;

            // The tiny spread and zero speed keep each particle on the shell surface.
            level.m_8767_(dust, px, py, pz, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    private static float easeOutCubic(float x) {
        float p = 1.0f - x;
        // This computes 1 - (1 - x)^3, which maps 0 to 0 and 1 to 1.
        return 1.0f - p * p * p;
    }

    private static float clamp01(float v) {
        // When more than 75 trail ticks are left, the intensity comes out negative and is clamped
        // to 0 here.
        if (v < 0.0f) return 0.0f;
        if (v > 1.0f) return 1.0f;
        return v;
    }
}
