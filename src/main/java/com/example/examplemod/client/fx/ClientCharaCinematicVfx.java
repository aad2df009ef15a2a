/*
 * Runs client-side cinematic effects: the public play methods queue timed Visual records, the
 * client tick handler ages them and spawns particles or follow-up effects, and the level render
 * handler draws their translucent geometry each frame. Every new visual goes into PENDING and
 * reaches ACTIVE only inside the tick handler, so effects started by a ticking visual (a cut line
 * or hell field detonating into impacts, shockwaves and pillars) never change ACTIVE while it is
 * being iterated. Both lists are static and shared by the two handlers, and both are emptied
 * whenever the client has no level or player. Geometry is built relative to the camera, written
 * into two shared buffers (energy and distortion), and animated from age plus partial tick so
 * motion stays smooth between ticks.
 */
package com.example.examplemod.client.fx;

import com.example.examplemod.client.hud.CharaImpactFrameOverlay;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "determinant", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientCharaCinematicVfx {

    /**
     * Visuals being ticked and drawn; only onClientTick changes it, and onRenderLevel iterates a
     * copy.
     */
    private static final List<Visual> ACTIVE = new ArrayList<>();
    /**
     * Queue for newly started visuals, filled by addVisual and drained into ACTIVE by
     * onClientTick.
     */
    private static final List<Visual> PENDING = new ArrayList<>();
    /**
     * Set by playSpecialHellField so the next tick drops any hell field already running before the
     * new one is merged, making a new field replace the old one instead of stacking on it.
     */
    private static volatile boolean clearSpecialHellFieldRequested;

    private static final DustParticleOptions WHITE_HOT =
            new DustParticleOptions(new Vector3f(1.0F, 0.84F, 0.72F), 1.9F);
    /**
     * Bright and dim red dust picked at random per particle by cut-line sparks (both) and
     * aftermath embers (RED_SOFT); the float after the colour vector is the particle scale.
     */
    private static final DustParticleOptions RED_CORE =
            new DustParticleOptions(new Vector3f(0.95F, 0.03F, 0.035F), 1.55F);
    private static final DustParticleOptions RED_SOFT =
            new DustParticleOptions(new Vector3f(0.45F, 0.015F, 0.02F), 1.05F);

    private ClientCharaCinematicVfx() {
    }

    /**
     * Queues an IMPACT visual (expanding sphere and ring, 14 ticks) and an IMPACT_FRAME
     * (camera-facing cross flash, 3 ticks), then fires a screen overlay, a camera shake and a
     * particle burst; radius is floored at 1 for both visuals.
     */
    public static void playCharaImpact(Vec3 position, float radius, float strength, boolean deathProfile) {
        if (position == null) {
            return;
        }
        addVisual(new Visual(Kind.IMPACT, position, position, Math.max(1.0F, radius), 14, 0, strength, deathProfile, System.nanoTime()));
        // The nano time is XORed with a constant so the two visuals started in the same call still
        // get different seeds.
        addVisual(new Visual(Kind.IMPACT_FRAME, position, position, Math.max(1.0F, radius), 3, 0, strength, deathProfile, System.nanoTime() ^ 0xd37L));
        // Overlay intensity is 58 plus 22 times strength capped at 1: strength 0.5 gives 69, and
        // any strength of 1 or more gives 80.
        CharaImpactFrameOverlay.triggerWhiteCrimson(2, (int)(58.0F + Math.min(1.0F, strength) * 22.0F));
        // Shake amplitude grows linearly with strength: strength 1 gives 0.18 horizontal and 0.10
        // vertical, strength 2.4 gives 0.432 and 0.24.
        playLodestoneShake(position, 14, 3.0F, 30.0F, 0.18F * strength, 0.10F * strength);
        // Only the particle burst needs a loaded level; the queued visuals would be cleared anyway
        // by the next tick if no level or player exists.
        Level level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            // Burst count is 18 plus 10 times strength, truncated: strength 1.18 gives 29.
            ClientLodestoneVfxTest.playLodestoneBurst(level, position, (int)(18.0F + strength * 10.0F), deathProfile, 0.16F, 18);
        }
    }

    /**
     * Queues a CUT_LINE visual between two points that charges up, detonates at detonationTick,
     * then lingers as a fading scar; near-coincident endpoints are rejected up front.
     */
    public static void playCharaCutLine(Vec3 start, Vec3 end, float width, int durationTicks, int detonationTick, long seed, float power) {
        if (start == null || end == null || start.m_82557_(end) < 0.01D) {
            return;
        }
        // Width is floored at 0.04, lifetime at 20 ticks, detonation tick at 0. The detonation
        // only fires if detonationTick is no later than the clamped duration, because the visual
        // is removed once its age passes duration.
        addVisual(new Visual(Kind.CUT_LINE, start, end, Math.max(0.04F, width), Math.max(20, durationTicks), Math.max(0, detonationTick), power, false, seed));
        Level level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            // Trail width is 38 percent of the line width but at least 0.09: width 0.5 gives 0.19,
            // width 0.1 gives 0.09.
            ClientLodestoneVfxTest.playLodestoneTrail(level, start, end, false, Math.max(0.09F, width * 0.38F), durationTicks);
            // The seam accent plays at the midpoint of the two endpoints.
            playPhotonAccent(new ResourceLocation("determinant", "photon/void_line/seam"), start.m_82549_(end).m_82490_(0.5D), 1.0F);
        }
    }

    public static void playCharaEnergyPillar(Vec3 position, float radius, int durationTicks, boolean deathProfile) {
        if (position == null) {
            return;
        }
        // Lifetime is at least 12 ticks and power is fixed at 1, so pillar brightness depends only
        // on its fade.
        addVisual(new Visual(Kind.PILLAR, position, position, Math.max(1.0F, radius), Math.max(12, durationTicks), 0, 1.0F, deathProfile, System.nanoTime()));
        // Pillar shake is fixed in strength, not scaled by radius.
        playLodestoneShake(position, 18, 5.0F, 42.0F, 0.12F, 0.07F);
    }

    public static void playCharaShockwave(Vec3 position, float radius, int durationTicks, boolean deathProfile) {
        if (position == null) {
            return;
        }
        // Shockwave lifetime is at least 10 ticks; it is drawn only, with no tick-side particles.
        addVisual(new Visual(Kind.SHOCKWAVE, position, position, Math.max(1.0F, radius), Math.max(10, durationTicks), 0, 1.0F, deathProfile, System.nanoTime()));
    }

    public static void playCharaAftermath(Vec3 position, float radius, int durationTicks, boolean deathProfile) {
        if (position == null) {
            return;
        }
        // Aftermath lifetime is at least 20 ticks; its embers are spawned by tickAftermath and its
        // ground ring drawn in render.
        addVisual(new Visual(Kind.AFTERMATH, position, position, Math.max(1.0F, radius), Math.max(20, durationTicks), 0, 1.0F, deathProfile, System.nanoTime()));
    }

    /**
     * Starts the large special field: a long charge-up around the anchor, a detonation at
     * detonationTick that chains pillar, shockwave, impact and aftermath, then a mushroom-shaped
     * afterglow.
     */
    public static void playSpecialHellField(Vec3 position, float radius, int durationTicks, int detonationTick, long seed) {
        if (position == null) {
            return;
        }
        // Replacement happens in two steps: queued fields are dropped right here, running ones on
        // the next tick through the flag.
        clearSpecialHellFieldRequested = true;
        PENDING.removeIf(visual -> visual.kind == Kind.SPECIAL_HELL_FIELD);
        // The drawn radius is clamped to 48–82 whatever the caller asks: radius 30 draws at 48,
        // radius 100 at 82.
        float visualRadius = Mth.m_14036_(radius, 48.0F, 82.0F);
        // Lifetime is at least 170 ticks and detonation no earlier than tick 10; deathProfile is
        // always true, giving the darker palette.
        addVisual(new Visual(Kind.SPECIAL_HELL_FIELD, position, position, visualRadius, Math.max(170, durationTicks), Math.max(10, detonationTick), 1.0F, true, seed));
        playPhotonAccent(new ResourceLocation("determinant", "photon/special_hell/field"), position, 1.0F);
    }

    public static void playPhotonAccent(ResourceLocation id, Vec3 position, float scale) {
        if (id == null || position == null) {
            return;
        }
        // The accent only plays when a level is loaded; otherwise the call does nothing.
        Level level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            ClientPhotonVfxAccents.playPhotonAccent(level, id, position);
        }
    }

    public static void playLodestoneShake(Vec3 position, int duration, float falloffStart, float falloffEnd, float xIntensity, float yIntensity) {
        ClientLodestoneVfxTest.playLodestoneShake(position, duration, falloffStart, falloffEnd, xIntensity, yIntensity);
    }

    /**
     * All additions go through the queue, never straight into ACTIVE, which is what lets visuals
     * start new visuals while onClientTick iterates.
     */
    private static void addVisual(Visual visual) {
        PENDING.add(visual);
    }

    /**
     * Runs once per client tick in the END phase; the step order is reset check, hell-field purge,
     * merge, tick and expire, then a second merge.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With no level or player (menu, disconnect) every visual, queued one and pending replace
        // request is dropped, so nothing carries into the next world.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            ACTIVE.clear();
            PENDING.clear();
            clearSpecialHellFieldRequested = false;
            return;
        }
        // The purge runs before PENDING is merged, so the old field goes while the newly queued
        // one survives.
        if (clearSpecialHellFieldRequested) {
            ACTIVE.removeIf(visual -> visual.kind == Kind.SPECIAL_HELL_FIELD);
            clearSpecialHellFieldRequested = false;
        }
        if (!PENDING.isEmpty()) {
            ACTIVE.addAll(PENDING);
            PENDING.clear();
        }
        // The explicit iterator allows removal mid-loop. A visual is removed once age exceeds
        // duration, so duration 14 means it ticks at ages 0 through 14, fifteen ticks in all.
        Iterator<Visual> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Visual visual = it.next();
            visual.tick(mc.f_91073_);
            if (visual.age > visual.duration) {
                it.remove();
            }
        }
        // Visuals spawned while ticking were queued in PENDING; move them in now.
        if (!PENDING.isEmpty()) {
            ACTIVE.addAll(PENDING);
            PENDING.clear();
        }
    }

    /**
     * Draws every active visual once per frame at the after-particles stage, returning early when
     * nothing is active.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        // The camera position is subtracted from world positions throughout, so vertices are
        // camera-relative.
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Both consumers are fetched once per frame and shared by every visual, so all energy
        // geometry lands in one buffer and all distortion geometry in another.
        VertexConsumer energy = buffers.m_6299_(LocalCharaRenderTypes.energyAdditive());
        VertexConsumer distortion = buffers.m_6299_(LocalCharaRenderTypes.localDistortion());
        // Blending on and depth writes off keep overlapping translucent layers from hiding each
        // other; both settings are restored after the buffer call.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        // A copy is iterated so the live list is never walked directly from the render path.
        for (Visual visual : List.copyOf(ACTIVE)) {
            visual.render(pose, energy, distortion, camera, event.getPartialTick());
        }
        buffers.m_109911_();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /**
     * Selects both tick behaviour and draw routine; only CUT_LINE, AFTERMATH and
     * SPECIAL_HELL_FIELD do work in tick, the others just age.
     */
    private enum Kind {
        IMPACT,
        IMPACT_FRAME,
        CUT_LINE,
        PILLAR,
        SHOCKWAVE,
        AFTERMATH,
        SPECIAL_HELL_FIELD
    }

    /**
     * One running effect: fixed parameters plus a mutable age. anchor and target are equal for
     * every kind except CUT_LINE, where they are the two ends of the line.
     */
    private static final class Visual {
        final Kind kind;
        final Vec3 anchor;
        final Vec3 target;
        final float radius;
        final int duration;
        final int detonationTick;
        final float power;
        final boolean deathProfile;
        final long seed;
        /**
         * Ticks since start; tick advances it by one and render adds the partial tick to it.
         */
        int age;

        Visual(Kind kind, Vec3 anchor, Vec3 target, float radius, int duration, int detonationTick, float power, boolean deathProfile, long seed) {
            this.kind = kind;
            this.anchor = anchor;
            this.target = target;
            this.radius = radius;
            this.duration = duration;
            this.detonationTick = detonationTick;
            // Power is floored at 0.1, so zero or negative power still gives a faint effect
            // instead of none.
            this.power = Math.max(0.1F, power);
            this.deathProfile = deathProfile;
            this.seed = seed;
        }

        void tick(Level level) {
            // The random source is reseeded each tick from seed and age, so the same seed
            // reproduces the same particle pattern; age 3 uses seed plus 5169.
            RandomSource random = RandomSource.m_216335_(seed + age * 1723L);
            if (kind == Kind.CUT_LINE) {
                tickCutLine(level, random);
            } else if (kind == Kind.AFTERMATH) {
                tickAftermath(level, random);
            } else if (kind == Kind.SPECIAL_HELL_FIELD) {
                tickSpecialHellField(level, random);
            }
            // Age is raised after the kind-specific work, so the first tick sees age 0.
            age++;
        }

        /**
         * Spawns the cut line's particles and chained effects over time: arming on the first tick,
         * pulsed sparks while charging, a detonation at detonationTick, then rising smoke.
         */
        private void tickCutLine(Level level, RandomSource random) {
            Vec3 dir = target.m_82546_(anchor);
            double len = dir.m_82553_();
            if (len < 0.01D) {
                return;
            }
            // dir becomes a unit direction, so dir scaled by len times a fraction in 0..1 lands on
            // the segment.
            dir = dir.m_82490_(1.0D / len);
            Vec3 mid = anchor.m_82549_(target).m_82490_(0.5D);
            if (age == 0) {
                ClientCharaCinematicVfx.playLodestoneShake(mid, 9, 3.0F, 34.0F, 0.075F * power, 0.026F * power);
                ClientCharaCinematicVfx.playPhotonAccent(new ResourceLocation("determinant", "photon/void_line/arm"), mid, power);
            }
            // Visuals started here go to PENDING and join ACTIVE after the loop. With
            // detonationTick 0 arming and detonation happen on the same first tick and the
            // charging block never runs.
            if (age == detonationTick) {
                // For radius 0.1 and power 1 the impact asks for radius 0.58 (floored to 1 in
                // playCharaImpact) at strength 1.18, and the shockwave gets radius 2.8.
                ClientCharaCinematicVfx.playCharaImpact(mid, radius * 5.8F, power * 1.18F, false);
                ClientCharaCinematicVfx.playCharaShockwave(mid, radius * 28.0F, 30, false);
                ClientCharaCinematicVfx.playPhotonAccent(new ResourceLocation("determinant", "photon/void_line/detonation"), mid, power);
                ClientCharaCinematicVfx.playLodestoneShake(mid, 20, 4.0F, 70.0F, 0.30F * power, 0.11F * power);
                // Fourteen bursts sit at slot centres, t from 0.5/14 ≈ 0.036 to 13.5/14 ≈ 0.964,
                // never at the exact ends.
                for (int i = 0; i < 14; i++) {
                    double t = (i + 0.5D) / 14.0D;
                    Vec3 p = anchor.m_82549_(dir.m_82490_(len * t));
                    ClientLodestoneVfxTest.playLodestoneBurst(level, p, 10, false, 0.16F, 18);
                }
            }
            // (age & 4) == 0 holds for ages 0–3, 8–11, 16–19 and so on, so charging sparks come in
            // 4-tick pulses with 4-tick gaps.
            if (age < detonationTick && (age & 4) == 0) {
                Vec3 up = dir.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
                // For a vertical line the first result is near zero, so the x axis is used as the
                // reference instead.
                if (up.m_82556_() < 0.001D) {
                    up = new Vec3(1.0D, 0.0D, 0.0D);
                }
                up = up.m_82541_().m_82537_(dir).m_82541_();
                for (int i = 0; i < 4; i++) {
                    Vec3 p = anchor.m_82549_(dir.m_82490_(len * random.m_188500_()));
                    level.m_7106_(random.m_188499_() ? RED_CORE : RED_SOFT, p.f_82479_, p.f_82480_, p.f_82481_, (random.m_188500_() - 0.5D) * 0.015D, 0.006D, (random.m_188500_() - 0.5D) * 0.015D);
                }
                // Extra strands appear only in the last 23 ticks before detonation, and only on
                // pulse ticks.
                if (age > detonationTick - 24) {
                    for (int i = 0; i < 2; i++) {
                        double t = random.m_188500_();
                        Vec3 end = anchor.m_82549_(dir.m_82490_(len * t));
                        // Each strand starts 2.4 to 7.6 blocks off the line on a random side and
                        // ends on a random point of it.
                        Vec3 start = end.m_82549_(up.m_82490_((random.m_188499_() ? 1.0D : -1.0D) * (2.4D + random.m_188500_() * 5.2D)));
                        ClientLodestoneVfxTest.playLodestoneTrail(level, start, end, false, 0.075F, 12);
                    }
                }
            }
            // Smoke runs for ages detonationTick+1 to detonationTick+27 on even ages only, one
            // particle each, so at most 14 in all.
            if (age > detonationTick && age < detonationTick + 28 && (age & 1) == 0) {
                Vec3 p = anchor.m_82549_(dir.m_82490_(len * random.m_188500_()));
                level.m_7106_(ParticleTypes.f_123783_, p.f_82479_, p.f_82480_ + random.m_188500_() * 0.7D, p.f_82481_, 0.0D, 0.02D, 0.0D);
            }
        }

        /**
         * Spawns embers on even ages only, rising slowly from a disc around the anchor.
         */
        private void tickAftermath(Level level, RandomSource random) {
            if ((age & 1) != 0) {
                return;
            }
            // Seven embers per active tick for the first 20 ages, then three.
            int count = age < 20 ? 7 : 3;
            for (int i = 0; i < count; i++) {
                double angle = random.m_188500_() * Math.PI * 2.0D;
                // Distance is uniform in 0..radius rather than by area, so embers crowd toward the
                // centre.
                double r = random.m_188500_() * radius;
                level.m_7106_(random.m_188499_() ? ParticleTypes.f_123783_ : RED_SOFT,
                        anchor.f_82479_ + Math.cos(angle) * r,
                        anchor.f_82480_ + 0.10D + random.m_188500_() * 2.4D,
                        anchor.f_82481_ + Math.sin(angle) * r,
                        0.0D,
                        0.018D + random.m_188500_() * 0.025D,
                        0.0D);
            }
        }

        /**
         * Drives the hell field's tick-side work: trails while charging, the chained detonation,
         * two follow-up shakes, and bursts for 91 ticks afterwards.
         */
        private void tickSpecialHellField(Level level, RandomSource random) {
            if (age == detonationTick) {
                // For radius 48 the pillar is 27.84, the shockwave 88.8, the impact 38.4 (one
                // block up, strength 2.4) and the aftermath 45.6 wide.
                ClientCharaCinematicVfx.playCharaEnergyPillar(anchor, radius * 0.58F, 76, true);
                ClientCharaCinematicVfx.playCharaShockwave(anchor, radius * 1.85F, 48, true);
                ClientCharaCinematicVfx.playCharaImpact(anchor.m_82520_(0.0D, 1.0D, 0.0D), radius * 0.80F, 2.4F, true);
                ClientCharaCinematicVfx.playCharaAftermath(anchor, radius * 0.95F, 110, true);
                ClientCharaCinematicVfx.playPhotonAccent(new ResourceLocation("determinant", "photon/special_hell/detonation"), anchor, 1.0F);
                ClientCharaCinematicVfx.playLodestoneShake(anchor, 46, 8.0F, 128.0F, 0.52F, 0.24F);
            } else if (age == detonationTick + 12) {
                ClientCharaCinematicVfx.playLodestoneShake(anchor, 38, 16.0F, 148.0F, 0.18F, 0.09F);
            } else if (age == detonationTick + 38) {
                ClientCharaCinematicVfx.playLodestoneShake(anchor, 46, 24.0F, 160.0F, 0.07F, 0.035F);
            }
            // Every 7th age before detonation, six trails rise from random points on the rim to a
            // height of 42 to 120 blocks above the anchor.
            if (age < detonationTick && age % 7 == 0) {
                for (int i = 0; i < 6; i++) {
                    double angle = random.m_188500_() * Math.PI * 2.0D;
                    // In the last 31 ticks before detonation compress is 0.34, shrinking the trail
                    // tops from 0.36 to about 0.268 of the radius.
                    float compress = age > detonationTick - 32 ? 0.34F : 1.0F;
                    Vec3 start = anchor.m_82520_(Math.cos(angle) * radius, 0.20D, Math.sin(angle) * radius);
                    Vec3 end = anchor.m_82520_(Math.cos(angle) * radius * (0.22D + 0.14D * compress), 42.0D + random.m_188500_() * 78.0D, Math.sin(angle) * radius * (0.22D + 0.14D * compress));
                    ClientLodestoneVfxTest.playLodestoneTrail(level, start, end, true, 0.11F, 24);
                }
            }
            // After detonation, ages detonationTick+1 to +91 that are multiples of 6 each get one
            // burst 12 to 72 blocks above the anchor.
            if (age > detonationTick && age < detonationTick + 92 && age % 6 == 0) {
                ClientLodestoneVfxTest.playLodestoneBurst(level, anchor.m_82520_(0.0D, 12.0D + random.m_188500_() * 60.0D, 0.0D), 8, true, 0.12F, 34);
            }
        }

        /**
         * Dispatches to the draw routine for this kind; every branch except IMPACT_FRAME and
         * CUT_LINE moves the pose origin to the anchor first.
         */
        void render(PoseStack pose, VertexConsumer energy, VertexConsumer distortion, Vec3 camera, float partialTick) {
            // Age plus partial tick gives a fractional time so animation is smooth between ticks.
            float t = age + partialTick;
            switch (kind) {
                case CUT_LINE -> renderCutLine(pose, energy, distortion, camera, t);
                case IMPACT -> {
                    pose.m_85836_();
                    pose.m_85837_(anchor.f_82479_ - camera.f_82479_, anchor.f_82480_ - camera.f_82480_, anchor.f_82481_ - camera.f_82481_);
                    Matrix4f matrix = pose.m_85850_().m_252922_();
                    // u runs 0 to 1 over the lifetime; the sphere grows from 0.16 to 0.50 of
                    // radius and the ring from 0.20 to 1.02 as both fade out. At u 0.5 with radius
                    // 2 the sphere is 0.66.
                    float u = Mth.m_14036_(t / duration, 0.0F, 1.0F);
                    drawSphere(energy, matrix, radius * (0.16F + u * 0.34F), 1.0F, red(0.86F), redBlue(0.70F), (1.0F - u) * 0.34F, 16, 7);
                    drawRing(energy, matrix, 0.0F, radius * (0.20F + u * 0.82F), (1.0F - u) * 0.42F, 36);
                    pose.m_85849_();
                }
                case IMPACT_FRAME -> renderImpactFrame(pose, energy, distortion, camera, t);
                case PILLAR -> {
                    pose.m_85836_();
                    pose.m_85837_(anchor.f_82479_ - camera.f_82479_, anchor.f_82480_ - camera.f_82480_, anchor.f_82481_ - camera.f_82481_);
                    Matrix4f matrix = pose.m_85850_().m_252922_();
                    float u = Mth.m_14036_(t / duration, 0.0F, 1.0F);
                    // Pillar alpha falls linearly over its life, scaled by the shader
                    // compatibility multiplier.
                    renderPillar(energy, distortion, matrix, radius, (1.0F - u) * ClientShaderCompat.shellAlphaMultiplier(), t);
                    pose.m_85849_();
                }
                case SHOCKWAVE -> {
                    pose.m_85836_();
                    pose.m_85837_(anchor.f_82479_ - camera.f_82479_, anchor.f_82480_ - camera.f_82480_, anchor.f_82481_ - camera.f_82481_);
                    Matrix4f matrix = pose.m_85850_().m_252922_();
                    // Cubic ease-out: u = 1 − (1 − x)³, so at half life u is 0.875 and alpha
                    // 0.0525, quick spread then a slow finish.
                    float u = 1.0F - (float)Math.pow(1.0F - Mth.m_14036_(t / duration, 0.0F, 1.0F), 3.0D);
                    drawRing(energy, matrix, -1.25F, radius * u, (1.0F - u) * 0.42F, 48);
                    pose.m_85849_();
                }
                case AFTERMATH -> {
                    pose.m_85836_();
                    pose.m_85837_(anchor.f_82479_ - camera.f_82479_, anchor.f_82480_ - camera.f_82480_, anchor.f_82481_ - camera.f_82481_);
                    Matrix4f matrix = pose.m_85850_().m_252922_();
                    // Ring radius wobbles between 0.47 and 0.63 of radius. Alpha is not clamped;
                    // once t passes duration it turns negative and drawRing skips the ring.
                    drawRing(energy, matrix, -1.15F, radius * (0.55F + 0.08F * Mth.m_14031_(t * 0.09F)), 0.10F * (1.0F - t / duration), 44);
                    pose.m_85849_();
                }
                case SPECIAL_HELL_FIELD -> {
                    pose.m_85836_();
                    pose.m_85837_(anchor.f_82479_ - camera.f_82479_, anchor.f_82480_ - camera.f_82480_, anchor.f_82481_ - camera.f_82481_);
                    Matrix4f matrix = pose.m_85850_().m_252922_();
                    renderSpecialHellField(energy, distortion, matrix, t);
                    pose.m_85849_();
                }
            }
        }

        /**
         * Draws a brief cross-shaped flash facing the camera. No pose translation is done; the
         * centre is computed camera-relative here instead.
         */
        private void renderImpactFrame(PoseStack pose, VertexConsumer energy, VertexConsumer distortion,
                Vec3 camera, float t) {
            float u = Mth.m_14036_(t / Math.max(1.0F, (float) duration), 0.0F, 1.0F);
            float alpha = (1.0F - u) * 0.72F * ClientShaderCompat.shaderGlowMultiplier();
            Vec3 toCamera = camera.m_82546_(anchor);
            // normal points from the anchor toward the camera; a fixed axis stands in when the
            // camera sits on the anchor.
            Vec3 normal = toCamera.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : toCamera.m_82541_();
            Vec3 right = normal.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            // When the normal is vertical the first product is near zero, so the x axis is used as
            // the second reference.
            if (right.m_82556_() < 0.001D) {
                right = normal.m_82537_(new Vec3(1.0D, 0.0D, 0.0D));
            }
            right = right.m_82541_();
            Vec3 up = right.m_82537_(normal).m_82541_();
            Vec3 center = anchor.m_82546_(camera);
            // Stroke half-length grows from 0.42 to 0.64 of radius over the flash.
            float r = radius * (0.42F + u * 0.22F);
            Matrix4f matrix = pose.m_85850_().m_252922_();
            // Three strokes: a bright horizontal bar, a dimmer vertical bar at 72 percent length,
            // and a wider distortion bar at 120 percent length.
            drawLineQuad(energy, matrix, center.m_82546_(right.m_82490_(r)), center.m_82549_(right.m_82490_(r)), up, r * 0.018F, 1.0F, red(0.84F), redBlue(0.72F), alpha);
            drawLineQuad(energy, matrix, center.m_82546_(up.m_82490_(r * 0.72D)), center.m_82549_(up.m_82490_(r * 0.72D)), right, r * 0.014F, 1.0F, red(0.18F), redBlue(0.12F), alpha * 0.78F);
            drawLineQuad(distortion, matrix, center.m_82546_(right.m_82490_(r * 1.20D)), center.m_82549_(right.m_82490_(r * 1.20D)), up, r * 0.055F, 1.0F, 0.04F, 0.03F, alpha * 0.22F);
        }

        /**
         * Draws the cut line's seam, branches, detonation slashes, shock planes and lingering
         * ghost lines, all computed camera-relative and timed against detonationTick.
         */
        private void renderCutLine(PoseStack pose, VertexConsumer energy, VertexConsumer distortion,
                Vec3 camera, float t) {
            Vec3 dir = target.m_82546_(anchor);
            double len = dir.m_82553_();
            if (len < 0.01D) {
                return;
            }
            dir = dir.m_82490_(1.0D / len);
            Vec3 mid = anchor.m_82549_(target).m_82490_(0.5D);
            // side is perpendicular to both the line and the view, so seam quads face the camera;
            // a vertical-based fallback covers viewing straight along the line.
            Vec3 side = camera.m_82546_(mid).m_82537_(dir);
            if (side.m_82556_() < 0.0001D) {
                side = new Vec3(0.0D, 1.0D, 0.0D).m_82537_(dir);
            }
            side = side.m_82541_();
            Vec3 up = dir.m_82537_(side).m_82541_();
            // Charge fills linearly until detonation: detonationTick 40 at t 10 gives 0.25;
            // detonationTick 0 means full charge at once.
            float charge = detonationTick <= 0 ? 1.0F : Mth.m_14036_(t / detonationTick, 0.0F, 1.0F);
            float after = t - detonationTick;
            // afterU spans the time left after detonation: duration 60, detonationTick 40, after
            // 10 gives 0.5, so scarFade is 0.5.
            float afterU = after <= 0.0F ? 0.0F : Mth.m_14036_(after / Math.max(1.0F, duration - detonationTick), 0.0F, 1.0F);
            float scarFade = after <= 0.0F ? 1.0F : (1.0F - afterU);
            float snap = after >= 0.0F && after < 6.0F ? 1.0F - after / 6.0F : 0.0F;
            // The pulse wavers between 0.46 and 1.10.
            float armPulse = 0.78F + 0.22F * Mth.m_14031_(t * 0.72F) + 0.10F * Mth.m_14031_(t * 1.91F);
            // Before detonation the seam is 1.34 to 1.76 times radius times pulse, after it a flat
            // 3.8: radius 0.1, pulse 1, charge 0.5 gives 0.155, then 0.38.
            float seamWidth = radius * armPulse * (after >= 0.0F ? (3.8F) : (1.34F + charge * 0.42F));
            pose.m_85836_();
            Matrix4f matrix = pose.m_85850_().m_252922_();
            Vec3 aa = anchor.m_82546_(camera);
            Vec3 bb = target.m_82546_(camera);
            float glow = ClientShaderCompat.shaderGlowMultiplier();
            float distortionStrength = ClientShaderCompat.distortionStrengthMultiplier();
            // Layered seam: a dark core, a red stroke offset one way, a near-black stroke offset
            // the other, and a wide distortion stroke that widens after detonation.
            drawLineQuad(energy, matrix, aa, bb, side, seamWidth * 0.42F, 0.008F, 0.0F, 0.0F, 0.90F * scarFade);
            drawLineQuad(energy, matrix, aa.m_82549_(up.m_82490_(0.045D)), bb.m_82549_(up.m_82490_(0.045D)), side, seamWidth * 0.105F,
                    1.0F, red(0.74F), redBlue(0.56F), (0.72F + charge * 0.22F) * scarFade * glow);
            drawLineQuad(energy, matrix, aa.m_82546_(up.m_82490_(0.045D)), bb.m_82546_(up.m_82490_(0.045D)), side, seamWidth * 0.085F,
                    0.98F, 0.020F, 0.024F, 0.66F * scarFade * glow);
            drawLineQuad(distortion, matrix, aa, bb, side, seamWidth * (after >= 0.0F ? 2.8F : 1.25F + charge * 0.45F),
                    0.95F, 0.08F, 0.06F, 0.18F * scarFade * distortionStrength);
            // Four distortion layers spread symmetrically: at full charge the outer pair sits at
            // ±0.675 and the inner pair at ±0.225.
            for (int i = 0; i < 4; i++) {
                float layer = i / 3.0F;
                double offset = (layer - 0.5D) * (0.45D + charge * 0.90D);
                float alpha = (0.11F + charge * 0.05F) * scarFade * (1.0F - layer * 0.18F);
                drawLineQuad(distortion, matrix, aa.m_82549_(up.m_82490_(offset)), bb.m_82549_(up.m_82490_(offset)), side,
                        seamWidth * (1.8F + layer * 1.1F), 0.85F, 0.020F, 0.030F, alpha * distortionStrength);
            }
            // Branch randomness uses a fixed seed per visual, so branches are identical every
            // frame instead of flickering. Each branch sits in its own slot along the line,
            // jittered between 18 and 82 percent of the slot; 9 before detonation, 22 after.
            int branches = after >= 0.0F ? 22 : 9;
            RandomSource random = RandomSource.m_216335_(seed + 91L);
            for (int i = 0; i < branches; i++) {
                double along = (i + 0.18D + random.m_188500_() * 0.64D) / branches;
                Vec3 base = aa.m_165921_(bb, along);
                double branchSide = (random.m_188500_() - 0.5D) * (after >= 0.0F ? 2.4D : 0.85D);
                double length = (after >= 0.0F ? 5.60D + power * 2.4D : 1.30D + charge * 1.20D) * (0.45D + random.m_188500_());
                Vec3 end = base.m_82549_(up.m_82490_((random.m_188499_() ? 1.0D : -1.0D) * length)).m_82549_(side.m_82490_(branchSide));
                drawLineQuad(energy, matrix, base, end, side, seamWidth * (after >= 0.0F ? 0.055F : 0.035F),
                        1.0F, 0.10F, 0.08F, (after >= 0.0F ? 0.42F : 0.25F) * scarFade);
            }
            // Vertical slashes and expanding shock planes last 24 ticks after detonation, fading
            // with burst.
            if (after >= 0.0F && after < 24.0F) {
                float burst = 1.0F - after / 24.0F;
                int slashes = 17;
                for (int i = 0; i < slashes; i++) {
                    // Seventeen slashes evenly spaced including both ends, at 0, 1/16, …, 1.
                    double along = i / (double)(slashes - 1);
                    Vec3 base = aa.m_165921_(bb, along);
                    // Jitter is a fixed function of seed and index within ±0.7, so slash heights
                    // don't change frame to frame.
                    double jitter = Math.sin(seed * 0.001D + i * 2.31D) * 0.70D;
                    Vec3 bottom = base.m_82546_(up.m_82490_((1.20D + power * 0.80D) * burst));
                    Vec3 top = base.m_82549_(up.m_82490_((6.00D + power * 4.80D + (i % 4) * 1.10D + jitter) * burst));
                    drawLineQuad(energy, matrix, bottom, top, side, seamWidth * (0.16F + (i % 3) * 0.035F),
                            1.0F, red(0.20F), redBlue(0.12F), burst * 0.54F * glow);
                    drawLineQuad(distortion, matrix, bottom, top, side, seamWidth * 0.52F,
                            0.90F, 0.020F, 0.030F, burst * 0.12F * distortionStrength);
                }
                // Ease-out with exponent 2.6; the planes on both sides spread to 2 + 5.8 × power
                // blocks and fade as they go.
                float shock = 1.0F - (float)Math.pow(1.0F - Mth.m_14036_(after / 24.0F, 0.0F, 1.0F), 2.6F);
                double spread = (2.0D + power * 5.8D) * shock;
                float planeAlpha = (1.0F - shock) * 0.30F * glow;
                drawLineQuad(energy, matrix, aa.m_82549_(side.m_82490_(spread)), bb.m_82549_(side.m_82490_(spread)), up, seamWidth * 0.20F,
                        1.0F, 0.55F, 0.42F, planeAlpha);
                drawLineQuad(energy, matrix, aa.m_82546_(side.m_82490_(spread)), bb.m_82546_(side.m_82490_(spread)), up, seamWidth * 0.20F,
                        1.0F, 0.55F, 0.42F, planeAlpha);
                drawLineQuad(distortion, matrix, aa.m_82549_(side.m_82490_(spread * 0.72D)), bb.m_82549_(side.m_82490_(spread * 0.72D)), up, seamWidth * 1.30F,
                        0.82F, 0.020F, 0.020F, (1.0F - shock) * 0.17F * distortionStrength);
                drawLineQuad(distortion, matrix, aa.m_82546_(side.m_82490_(spread * 0.72D)), bb.m_82546_(side.m_82490_(spread * 0.72D)), up, seamWidth * 1.30F,
                        0.82F, 0.020F, 0.020F, (1.0F - shock) * 0.17F * distortionStrength);
            }
            // Five ghost lines appear 12 ticks after detonation and fade to nothing at 78 ticks
            // after.
            if (after > 12.0F) {
                float ghostFade = Mth.m_14036_(1.0F - (after - 12.0F) / 66.0F, 0.0F, 1.0F);
                for (int i = 0; i < 5; i++) {
                    // Offsets are −2 to 2 steps of 0.18 + 0.24 × radius around the seam.
                    double offset = (i - 2) * (0.18D + radius * 0.24D);
                    drawLineQuad(energy, matrix, aa.m_82549_(up.m_82490_(offset)), bb.m_82549_(up.m_82490_(offset)), side, seamWidth * (0.030F + i * 0.006F),
                            0.72F, 0.0F, 0.018F, ghostFade * 0.26F);
                }
            }
            pose.m_85849_();
        }

        /**
         * Stacks 36 rings into a tall wobbling column; the caller has already moved the origin to
         * the base.
         */
        private void renderPillar(VertexConsumer energy, VertexConsumer distortion,
                Matrix4f matrix, float r, float alpha, float t) {
            int rings = 36;
            // Height is at least 128: r 27.84 gives about 172.6.
            float height = Math.max(128.0F, r * 6.2F);
            for (int i = 0; i < rings; i++) {
                // Rings run from the base to the full height inclusive.
                float y = i / (float)(rings - 1) * height;
                float layer = i / (float)(rings - 1);
                float wobble = 0.78F + 0.24F * Mth.m_14031_(t * 0.45F + i * 1.35F);
                float tear = 1.0F + 0.25F * Mth.m_14031_(t * 0.90F + i * 2.10F);
                // Outer ring alpha drops from 0.22 at the base to 0.11 at the top, inner from 0.28
                // to 0.16.
                drawRing(energy, matrix, y, r * (0.16F + layer * 0.12F) * wobble * tear, alpha * (0.22F - layer * 0.11F), 32);
                drawRing(energy, matrix, y, r * (0.07F + layer * 0.035F) * wobble, alpha * (0.28F - layer * 0.12F), 24);
                // Only even rings get a distortion ring, 18 in all.
                if ((i & 1) == 0) {
                    drawRing(distortion, matrix, y, r * 0.36F * wobble * tear, alpha * 0.065F, 24);
                }
            }
        }

        /**
         * Draws the hell field over its whole life: only the domain before detonation, then a
         * fading domain overlaid with detonation and aftermath geometry.
         */
        private void renderSpecialHellField(VertexConsumer energy, VertexConsumer distortion,
                Matrix4f matrix, float t) {
            // Build reaches 1 at 28 ticks before detonation: detonationTick 100 is full at t 72.
            // With detonationTick 29 or less the divisor clamps to 1 and build is full after one
            // tick.
            float build = detonationTick <= 0 ? 1.0F : Mth.m_14036_(t / Math.max(1.0F, detonationTick - 28.0F), 0.0F, 1.0F);
            // Compression ramps from 0 to 1 over the last 32 ticks before detonation:
            // detonationTick 100 at t 84 gives 0.5.
            float compression = t > detonationTick - 32.0F && t < detonationTick
                    ? 1.0F - Mth.m_14036_((detonationTick - t) / 32.0F, 0.0F, 1.0F)
                    : 0.0F;
            float after = t - detonationTick;
            // Squaring compression makes the shrink start slowly: compression 0.5 weighs only 0.25
            // toward the 0.36 radius.
            float baseRadius = Mth.m_14179_(compression * compression, radius, radius * 0.36F);
            float alphaScale = ClientShaderCompat.shellAlphaMultiplier();
            if (after < 0.0F) {
                renderSpecialHellDomain(energy, distortion, matrix, t, build, compression, baseRadius, alphaScale);
                return;
            }
            // After detonation the domain stays fully built and compressed at 0.32 of radius and
            // fades out over 34 ticks.
            renderSpecialHellDomain(energy, distortion, matrix, t, 1.0F, 1.0F, radius * 0.32F,
                    alphaScale * Mth.m_14036_(1.0F - after / 34.0F, 0.0F, 1.0F));
            renderSpecialHellDetonation(energy, distortion, matrix, after, alphaScale);
            renderSpecialHellAftermath(energy, distortion, matrix, after, alphaScale);
        }

        /**
         * Draws the charging domain: ground rings, counter-rotating inner rings, sky threads, a
         * core sphere and haze rings, all scaled by build and pinched by compression.
         */
        private void renderSpecialHellDomain(VertexConsumer energy,
                VertexConsumer distortion, Matrix4f matrix,
                float t, float build, float compression, float r, float alphaScale) {
            // Three ground rings at slightly different heights and radii give the rim thickness.
            float ringAlpha = 0.30F * build * alphaScale;
            drawRing(energy, matrix, -1.18F, r, ringAlpha, 96);
            drawRing(energy, matrix, -1.10F, r * 0.985F, ringAlpha * 0.72F, 96);
            drawRing(energy, matrix, -1.02F, r * 1.035F, ringAlpha * 0.62F, 96);
            drawRing(distortion, matrix, -1.08F, r * 1.08F, 0.11F * build * alphaScale, 84);
            for (int i = 0; i < 6; i++) {
                float layer = i / 5.0F;
                // Even rings spin one way and odd rings the other, outer rings faster.
                float spin = (i % 2 == 0 ? 1.0F : -1.0F) * t * (0.006F + i * 0.0018F);
                float rr = r * (0.18F + layer * 0.13F) * (1.0F - compression * 0.18F);
                drawOffsetRing(energy, matrix, -0.75F + i * 0.22F, rr, spin, 0.13F * build * (1.0F - layer * 0.08F) * alphaScale, 72);
            }
            // 28 threads evenly spaced round the rim, drifting slowly in alternating directions.
            int threads = 28;
            // Sky height swings between 140 and 188; per-thread factors of 0.74 to 0.96 from i % 5
            // stagger the tops.
            float skyHeight = 164.0F + 24.0F * Mth.m_14031_(t * 0.018F);
            for (int i = 0; i < threads; i++) {
                double angle = i * Math.PI * 2.0D / threads + t * 0.004D * (i % 2 == 0 ? 1.0D : -1.0D);
                // Thread tops pull inward from 0.82 to 0.18 of r as compression goes from 0 to 1.
                double bend = Mth.m_14139_(compression, 0.82D, 0.18D);
                Vec3 bottom = new Vec3(Math.cos(angle) * r, -0.60D, Math.sin(angle) * r);
                Vec3 top = new Vec3(Math.cos(angle + 0.18D) * r * bend, skyHeight * (0.74D + (i % 5) * 0.055D), Math.sin(angle + 0.18D) * r * bend);
                Vec3 side = new Vec3(Math.cos(angle + Math.PI * 0.5D), 0.0D, Math.sin(angle + Math.PI * 0.5D));
                float pulse = 0.55F + 0.45F * Mth.m_14031_(t * 0.13F + i * 1.7F);
                drawLineQuad(energy, matrix, bottom, top, side, 0.070F + pulse * 0.070F, 0.95F, 0.030F, 0.035F, (0.10F + pulse * 0.07F) * build * alphaScale);
                // Only every fourth thread also draws distortion, 7 in all.
                if ((i & 3) == 0) {
                    drawLineQuad(distortion, matrix, bottom, top, side, 0.30F, 0.85F, 0.03F, 0.035F, 0.035F * build * alphaScale);
                }
            }
            float corePulse = 0.74F + 0.26F * Mth.m_14031_(t * 0.27F);
            // The core sphere rises and swells as compression grows.
            drawSphereAt(energy, matrix, new Vec3(0.0D, 2.4D + compression * 3.6D, 0.0D), 2.4F + compression * 5.5F + corePulse * 1.4F,
                    1.0F, 0.22F, 0.15F, 0.34F * build * alphaScale, 18, 9);
            drawSphereAt(distortion, matrix, new Vec3(0.0D, 10.0D + compression * 15.0D, 0.0D), r * (0.52F - compression * 0.22F),
                    0.9F, 0.04F, 0.035F, 0.045F * build * alphaScale, 18, 8);
            // Ten haze rings stacked from y 18 to 135, shrinking up to 35 percent under
            // compression.
            for (int i = 0; i < 10; i++) {
                float y = 18.0F + i * 13.0F;
                float hazeR = r * (0.18F + i * 0.035F) * (1.0F - compression * 0.35F);
                drawOffsetRing(distortion, matrix, y, hazeR, t * 0.010F + i, 0.025F * build * alphaScale, 48);
            }
        }

        /**
         * Draws the detonation stages, each on its own clock from after: a 4-tick ignition flash,
         * a 92-tick pillar, a 70-tick dome and a 58-tick ground wave.
         */
        private void renderSpecialHellDetonation(VertexConsumer energy,
                VertexConsumer distortion, Matrix4f matrix, float after, float alphaScale) {
            // Ignition fades to zero within 4 ticks of detonation, while its sphere and ring grow.
            float ignition = Mth.m_14036_(1.0F - after / 4.0F, 0.0F, 1.0F);
            if (ignition > 0.0F) {
                drawSphereAt(energy, matrix, new Vec3(0.0D, 3.0D, 0.0D), radius * (0.08F + (1.0F - ignition) * 0.24F),
                        1.0F, 0.82F, 0.70F, ignition * 0.46F * alphaScale, 18, 8);
                drawRing(energy, matrix, -1.0F, radius * (0.18F + after * 0.08F), ignition * 0.56F * alphaScale, 72);
            }
            // 46 rings up to 205 blocks, fading over 92 ticks.
            float pillarFade = Mth.m_14036_(1.0F - after / 92.0F, 0.0F, 1.0F);
            if (pillarFade > 0.0F) {
                float height = 205.0F;
                int rings = 46;
                for (int i = 0; i < rings; i++) {
                    float layer = i / (float)(rings - 1);
                    float y = layer * height;
                    float tear = 0.82F + 0.22F * Mth.m_14031_(after * 0.55F + i * 1.44F) + 0.08F * Mth.m_14031_(i * 4.1F);
                    // Rings widen over 42 ticks, by up to 1.62 at the base and 1.341 at the top.
                    float outward = 1.0F + Mth.m_14036_(after / 42.0F, 0.0F, 1.0F) * 0.62F * (1.0F - layer * 0.45F);
                    drawRing(energy, matrix, y, radius * (0.050F + layer * 0.035F) * tear * outward, pillarFade * (0.26F - layer * 0.12F) * alphaScale, 30);
                    drawRing(energy, matrix, y, radius * (0.16F + layer * 0.075F) * tear * outward, pillarFade * (0.14F - layer * 0.08F) * alphaScale, 36);
                    if ((i & 1) == 0) {
                        drawRing(distortion, matrix, y, radius * 0.30F * tear * outward, pillarFade * 0.052F * alphaScale, 28);
                    }
                }
            }
            if (after < 70.0F) {
                // The dome eases out with exponent 2.55 over 70 ticks, its radius growing from
                // 0.18 to 1.08 of radius as it fades.
                float u = 1.0F - (float)Math.pow(1.0F - Mth.m_14036_(after / 70.0F, 0.0F, 1.0F), 2.55F);
                float domeR = Mth.m_14179_(u, radius * 0.18F, radius * 1.08F);
                drawHemisphere(energy, matrix, domeR, 0.17F * (1.0F - u) * alphaScale, 38, 12);
                drawHemisphereWire(energy, matrix, domeR * 1.012F, 0.36F * (1.0F - u) * alphaScale, 44, 11);
                drawHemisphereWire(distortion, matrix, domeR * 0.90F, 0.070F * (1.0F - u) * alphaScale, 34, 8);
            }
            // Cubic ease-out ground wave over 58 ticks, from 0.22 to 1.78 of radius.
            if (after < 58.0F) {
                float u = 1.0F - (float)Math.pow(1.0F - Mth.m_14036_(after / 58.0F, 0.0F, 1.0F), 3.0D);
                drawRing(energy, matrix, -1.22F, Mth.m_14179_(u, radius * 0.22F, radius * 1.78F), (1.0F - u) * 0.44F * alphaScale, 96);
                drawRing(distortion, matrix, -1.18F, Mth.m_14179_(u, radius * 0.25F, radius * 1.95F), (1.0F - u) * 0.090F * alphaScale, 96);
            }
        }

        /**
         * Draws the mushroom-shaped afterglow, starting 42 ticks after detonation.
         */
        private void renderSpecialHellAftermath(VertexConsumer energy,
                VertexConsumer distortion, Matrix4f matrix, float after, float alphaScale) {
            if (after < 42.0F) {
                return;
            }
            // u spans 86 ticks; with alphaScale 1 alpha falls to 0.01 once u passes about 0.944,
            // about 123 ticks after detonation, and drawing stops.
            float u = Mth.m_14036_((after - 42.0F) / 86.0F, 0.0F, 1.0F);
            float alpha = (1.0F - u) * 0.18F * alphaScale;
            if (alpha <= 0.01F) {
                return;
            }
            // The stem is 12 rings rising to a height that grows from 86 to 110.
            float stemHeight = 86.0F + u * 24.0F;
            for (int i = 0; i < 12; i++) {
                float layer = i / 11.0F;
                float y = layer * stemHeight;
                float r = radius * (0.055F + layer * 0.085F) * (0.86F + 0.12F * Mth.m_14031_(after * 0.08F + i));
                drawRing(energy, matrix, y, r, alpha * (0.75F - layer * 0.22F), 34);
            }
            for (int i = 0; i < 8; i++) {
                float layer = i / 7.0F;
                // cap is 0 at both ends and 1 in the middle, bulging the cap; rings 5 to 7 also
                // get an extra 0.24 curl.
                float cap = Mth.m_14031_(layer * 3.1415927F);
                float y = 74.0F + layer * 42.0F + u * 18.0F;
                float curl = i > 4 ? 0.24F : 0.0F;
                float r = radius * (0.22F + cap * 0.52F + curl + u * 0.14F);
                drawOffsetRing(energy, matrix, y, r, after * 0.012F + i, alpha * (0.95F - layer * 0.08F), 44);
                if ((i & 1) == 0) {
                    drawOffsetRing(distortion, matrix, y + 0.6F, r * 1.08F, after * -0.008F + i, alpha * 0.24F, 40);
                }
            }
        }

        /**
         * Builds a sphere from latitude bands between the poles, four vertices per cell in winding
         * order, offset by center in local space; skips zero alpha or radius.
         */
        private void drawSphereAt(VertexConsumer consumer, Matrix4f matrix,
                Vec3 center, float r, float red, float green, float blue, float alpha, int segments, int rings) {
            if (alpha <= 0.0F || r <= 0.0F) {
                return;
            }
            for (int lat = 0; lat < rings; lat++) {
                double pitch0 = -Math.PI * 0.5D + Math.PI * lat / rings;
                double pitch1 = -Math.PI * 0.5D + Math.PI * (lat + 1) / rings;
                for (int lon = 0; lon < segments; lon++) {
                    double angle0 = Math.PI * 2.0D * lon / segments;
                    double angle1 = Math.PI * 2.0D * (lon + 1) / segments;
                    sphereVertexAt(consumer, matrix, center, r, pitch0, angle0, red, green, blue, alpha);
                    sphereVertexAt(consumer, matrix, center, r, pitch0, angle1, red, green, blue, alpha);
                    sphereVertexAt(consumer, matrix, center, r, pitch1, angle1, red, green, blue, alpha);
                    sphereVertexAt(consumer, matrix, center, r, pitch1, angle0, red, green, blue, alpha);
                }
            }
        }

        private void sphereVertexAt(VertexConsumer consumer, Matrix4f matrix,
                Vec3 center, float r, double pitch, double yaw, float red, float green, float blue, float alpha) {
            consumer.m_252986_(matrix,
                            (float)(center.f_82479_ + Math.cos(pitch) * Math.cos(yaw) * r),
                            (float)(center.f_82480_ + Math.sin(pitch) * r),
                            (float)(center.f_82481_ + Math.cos(pitch) * Math.sin(yaw) * r))
                    .m_85950_(red, green, blue, alpha)
                    .m_5752_();
        }

        /**
         * Upper half sphere from the equator to the pole; each cell's top-right corner is brighter
         * and half as opaque, giving a hot-toward-top gradient.
         */
        private void drawHemisphere(VertexConsumer consumer, Matrix4f matrix,
                float r, float alpha, int segments, int rings) {
            if (alpha <= 0.0F || r <= 0.0F) {
                return;
            }
            for (int lat = 0; lat < rings; lat++) {
                double pitch0 = Math.PI * 0.5D * lat / rings;
                double pitch1 = Math.PI * 0.5D * (lat + 1) / rings;
                for (int lon = 0; lon < segments; lon++) {
                    double angle0 = Math.PI * 2.0D * lon / segments;
                    double angle1 = Math.PI * 2.0D * (lon + 1) / segments;
                    sphereVertex(consumer, matrix, r, pitch0, angle0, 0.98F, 0.045F, 0.040F, alpha * 0.72F);
                    sphereVertex(consumer, matrix, r, pitch0, angle1, 1.00F, 0.18F, 0.12F, alpha * 0.72F);
                    sphereVertex(consumer, matrix, r, pitch1, angle1, 1.00F, 0.76F, 0.58F, alpha * 0.36F);
                    sphereVertex(consumer, matrix, r, pitch1, angle0, 0.98F, 0.045F, 0.040F, alpha * 0.72F);
                }
            }
        }

        /**
         * Wireframe dome: latitude rings from the first band up (the equator is skipped) growing
         * more opaque toward the top, plus 12 spokes of short quads from the equator to the pole.
         */
        private void drawHemisphereWire(VertexConsumer consumer, Matrix4f matrix,
                float r, float alpha, int segments, int rings) {
            if (alpha <= 0.0F || r <= 0.0F) {
                return;
            }
            for (int lat = 1; lat <= rings; lat++) {
                float pitch = 1.5707964F * lat / rings;
                float y = Mth.m_14031_(pitch) * r;
                float rr = Mth.m_14089_(pitch) * r;
                drawOffsetRing(consumer, matrix, y, rr, lat * 0.09F, alpha * (0.42F + 0.58F * lat / rings), segments);
            }
            int spokes = 12;
            for (int i = 0; i < spokes; i++) {
                double angle = Math.PI * 2.0D * i / spokes;
                Vec3 side = new Vec3(-Math.sin(angle), 0.0D, Math.cos(angle));
                Vec3 previous = new Vec3(Math.cos(angle) * r, 0.0D, Math.sin(angle) * r);
                for (int lat = 1; lat <= rings; lat++) {
                    float pitch = 1.5707964F * lat / rings;
                    Vec3 next = new Vec3(Math.cos(angle) * Mth.m_14089_(pitch) * r, Mth.m_14031_(pitch) * r, Math.sin(angle) * Mth.m_14089_(pitch) * r);
                    // Spoke half-width is at least 0.035, or 0.25 percent of r for domes wider
                    // than 14 blocks.
                    drawLineQuad(consumer, matrix, previous, next, side, Math.max(0.035F, r * 0.0025F), 1.0F, 0.62F, 0.46F, alpha * 0.34F);
                    previous = next;
                }
            }
        }

        /**
         * Same sphere as drawSphereAt but centred at the local origin, and it checks only alpha,
         * not radius.
         */
        private void drawSphere(VertexConsumer consumer, Matrix4f matrix,
                float r, float red, float green, float blue, float alpha, int segments, int rings) {
            if (alpha <= 0.0F) {
                return;
            }
            for (int lat = 0; lat < rings; lat++) {
                double pitch0 = -Math.PI * 0.5D + Math.PI * lat / rings;
                double pitch1 = -Math.PI * 0.5D + Math.PI * (lat + 1) / rings;
                for (int lon = 0; lon < segments; lon++) {
                    double angle0 = Math.PI * 2.0D * lon / segments;
                    double angle1 = Math.PI * 2.0D * (lon + 1) / segments;
                    sphereVertex(consumer, matrix, r, pitch0, angle0, red, green, blue, alpha);
                    sphereVertex(consumer, matrix, r, pitch0, angle1, red, green, blue, alpha);
                    sphereVertex(consumer, matrix, r, pitch1, angle1, red, green, blue, alpha);
                    sphereVertex(consumer, matrix, r, pitch1, angle0, red, green, blue, alpha);
                }
            }
        }

        private void sphereVertex(VertexConsumer consumer, Matrix4f matrix,
                float r, double pitch, double yaw, float red, float green, float blue, float alpha) {
            consumer.m_252986_(matrix,
                    (float)(Math.cos(pitch) * Math.cos(yaw)) * r,
                    (float)Math.sin(pitch) * r,
                    (float)(Math.cos(pitch) * Math.sin(yaw)) * r)
                    .m_85950_(red, green, blue, alpha)
                    .m_5752_();
        }

        /**
         * Flat band at height y, one quad per segment. Half-width is at least 0.035, else 1.8
         * percent of r: r 48 gives 0.864. Inner edge is dark red at full alpha, outer edge pale at
         * 70 percent.
         */
        private void drawRing(VertexConsumer consumer, Matrix4f matrix, float y,
                float r, float alpha, int segments) {
            if (alpha <= 0.0F || r <= 0.0F) {
                return;
            }
            float width = Math.max(0.035F, r * 0.018F);
            for (int i = 0; i < segments; i++) {
                double angle0 = i * Math.PI * 2.0D / segments;
                double angle1 = (i + 1) * Math.PI * 2.0D / segments;
                ringVertex(consumer, matrix, angle0, r - width, y, 0.95F, 0.030F, 0.035F, alpha);
                ringVertex(consumer, matrix, angle1, r - width, y, 0.95F, 0.030F, 0.035F, alpha);
                ringVertex(consumer, matrix, angle1, r + width, y, 1.0F, 0.80F, 0.64F, alpha * 0.70F);
                ringVertex(consumer, matrix, angle0, r + width, y, 1.0F, 0.80F, 0.64F, alpha * 0.70F);
            }
        }

        /**
         * Like drawRing but starts at a rotation angle, with a thinner band (1.5 percent of r) and
         * a deeper red inner edge.
         */
        private void drawOffsetRing(VertexConsumer consumer, Matrix4f matrix, float y,
                float r, float rotation, float alpha, int segments) {
            if (alpha <= 0.0F || r <= 0.0F) {
                return;
            }
            float width = Math.max(0.035F, r * 0.015F);
            for (int i = 0; i < segments; i++) {
                double angle0 = rotation + i * Math.PI * 2.0D / segments;
                double angle1 = rotation + (i + 1) * Math.PI * 2.0D / segments;
                ringVertex(consumer, matrix, angle0, r - width, y, 0.82F, 0.0F, 0.025F, alpha);
                ringVertex(consumer, matrix, angle1, r - width, y, 0.82F, 0.0F, 0.025F, alpha);
                ringVertex(consumer, matrix, angle1, r + width, y, 1.0F, 0.70F, 0.52F, alpha * 0.66F);
                ringVertex(consumer, matrix, angle0, r + width, y, 1.0F, 0.70F, 0.52F, alpha * 0.66F);
            }
        }

        /**
         * Every ring vertex shares the same y, so rings lie flat in the local horizontal plane.
         */
        private void ringVertex(VertexConsumer consumer, Matrix4f matrix,
                double angle, float r, float y, float red, float green, float blue, float alpha) {
            consumer.m_252986_(matrix, (float)Math.cos(angle) * r, y, (float)Math.sin(angle) * r)
                    .m_85950_(red, green, blue, alpha)
                    .m_5752_();
        }

        /**
         * Quad from start to end whose corners are pushed by side rescaled to halfWidth, so the
         * length of side does not matter; corners go start+, end+, end−, start−.
         */
        private void drawLineQuad(VertexConsumer consumer, Matrix4f matrix,
                Vec3 start, Vec3 end, Vec3 side, float halfWidth, float red, float green, float blue, float alpha) {
            if (alpha <= 0.0F || halfWidth <= 0.0F) {
                return;
            }
            Vec3 s = side.m_82541_().m_82490_(halfWidth);
            consumer.m_252986_(matrix, (float)(start.f_82479_ + s.f_82479_), (float)(start.f_82480_ + s.f_82480_), (float)(start.f_82481_ + s.f_82481_)).m_85950_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, (float)(end.f_82479_ + s.f_82479_), (float)(end.f_82480_ + s.f_82480_), (float)(end.f_82481_ + s.f_82481_)).m_85950_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, (float)(end.f_82479_ - s.f_82479_), (float)(end.f_82480_ - s.f_82480_), (float)(end.f_82481_ - s.f_82481_)).m_85950_(red, green, blue, alpha).m_5752_();
            consumer.m_252986_(matrix, (float)(start.f_82479_ - s.f_82479_), (float)(start.f_82480_ - s.f_82480_), (float)(start.f_82481_ - s.f_82481_)).m_85950_(red, green, blue, alpha).m_5752_();
        }

        /**
         * The death profile lifts red by 8 percent, capped at 1: 0.86 becomes 0.9288.
         */
        private float red(float value) {
            return deathProfile ? Math.min(1.0F, value * 1.08F) : value;
        }

        /**
         * The death profile cuts the other channel to 48 percent: 0.70 becomes 0.336, for a deeper
         * red.
         */
        private float redBlue(float value) {
            return deathProfile ? value * 0.48F : value;
        }
    }
}
