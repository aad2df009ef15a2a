/*
 * Grows a line of red dust from startPos towards endPos over maxLife server-side m_8119_ calls,
 * then calls m_146870_. init must run first: it sets the endpoints, lifetime, width and the ground
 * reference refY, and places the entity at their midpoint. Each server call puts a head point at
 * fraction lifeTicks/maxLife along the line and passes it to spawnGroundRiftGrowing, which drops
 * seam particles, a sphere at the head and frequent flashes. Every particle position is snapped to
 * terrain by groundPoint, which casts a ray downward from just above refY.
 */
package com.example.examplemod.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Rift seam VFX: spawns red dust particles server-side along a ground line
 * that grows from the start point towards the end point.
 */
public class RiftSeamEntity extends Entity {

    /**
     * Until init runs, both hold the same Vec3.f_82478_ value, so head equals start and
     * spawnGroundRiftGrowing returns at its length check.
     */
    private Vec3 startPos = Vec3.f_82478_;
    private Vec3 endPos = Vec3.f_82478_;

    /**
     * Counts server-side m_8119_ calls and stays 0 on the client. The value 0 also marks the first
     * call, which gets the opening flash.
     */
    private int lifeTicks = 0;
    /**
     * The default of 14 gives 14 emitting calls. init replaces it with a value of at least 1.
     */
    private int maxLife = 14;

    /**
     * Base seam width, scaling the particle spread around the line. init keeps it at 0.05 or more.
     */
    private double width = 0.35;
    // Reference Y used to find the ground near the start point
    private double refY = 0.0;

    /* ====== dark red palette ====== */
    private static final DustParticleOptions RED_CORE  = new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.05f), 1.7f);
    private static final DustParticleOptions RED_SOFT  = new DustParticleOptions(new Vector3f(0.60f, 0.05f, 0.05f), 1.2f);
    private static final DustParticleOptions RED_FLASH = new DustParticleOptions(new Vector3f(1.00f, 0.15f, 0.15f), 2.5f);

    public RiftSeamEntity(EntityType<? extends RiftSeamEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Clamping lifeTicks to 1 keeps prog = lifeTicks/maxLife from dividing by zero. Example: a
     * start y of 64.0 gives refY 62.8, so ground scans run from y 64.8 down to 30.8.
     */
    public void init(Vec3 start, Vec3 end, int lifeTicks, double width) {
        this.startPos = start;
        this.endPos = end;
        this.maxLife = Math.max(1, lifeTicks);
        this.width = Math.max(0.05, width);
        // Ground reference: start.y - 1.2; ground scans begin at refY + 2
        this.refY = start.f_82480_ - 1.2;
        // The entity stands at the midpoint, but particles are placed from the stored endpoints,
        // not from the entity position.
        Vec3 mid = start.m_82549_(end).m_82490_(0.5);
        this.m_6034_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Keys match those written by m_7380_. Restoring lifeTicks resumes growth at the saved
        // progress instead of restarting.
        this.lifeTicks = tag.m_128451_("LifeTicks");
        this.maxLife = tag.m_128451_("MaxLife");
        this.width = tag.m_128459_("Width");
        this.refY = tag.m_128459_("RefY");
        this.startPos = new Vec3(tag.m_128459_("Ax"), tag.m_128459_("Ay"), tag.m_128459_("Az"));
        this.endPos = new Vec3(tag.m_128459_("Bx"), tag.m_128459_("By"), tag.m_128459_("Bz"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("LifeTicks", this.lifeTicks);
        tag.m_128405_("MaxLife", this.maxLife);
        tag.m_128347_("Width", this.width);
        tag.m_128347_("RefY", this.refY);
        tag.m_128347_("Ax", startPos.f_82479_);
        tag.m_128347_("Ay", startPos.f_82480_);
        tag.m_128347_("Az", startPos.f_82481_);
        tag.m_128347_("Bx", endPos.f_82479_);
        tag.m_128347_("By", endPos.f_82480_);
        tag.m_128347_("Bz", endPos.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Read before the increment below, so first is true only on the call where lifeTicks goes
        // from 0 to 1.
        boolean first = lifeTicks == 0;
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel sl) {
            lifeTicks++;

            // With maxLife 14, calls 1 to 14 emit particles, and call 15 calls m_146870_ without
            // emitting.
            if (lifeTicks > maxLife) {
                m_146870_();
                return;
            }

            // Runs from 1/maxLife up to exactly 1.0, so the head reaches endPos on the last
            // emitting call. With 14, the first value is about 0.071.
            float prog = (float) lifeTicks / (float) maxLife;

            // Compute head position on server
            Vec3 head = startPos.m_82549_(endPos.m_82546_(startPos).m_82490_(prog));

            spawnGroundRiftGrowing(sl, startPos, head, width, prog, first, refY);
            return;
        }
    }

    /* ================= CORE VFX ================= */

    private static void spawnGroundRiftGrowing(ServerLevel sl, Vec3 start, Vec3 head, double baseWidth, float prog, boolean first, double refY) {
        Vec3 d = head.m_82546_(start);
        double len = d.m_82553_();
        // Guards the division that builds dir. When the head is within 0.05 of start nothing
        // spawns, including the first-call flash.
        if (len < 0.05) return;

        Vec3 dir = d.m_82490_(1.0 / len);

        // number of points along the line
        int points = 16 + (int)(12 * (1.0f - prog)); // a bit more detail early

        double seamWidth = baseWidth;

        // The burst at the start point happens only on the first emitting call, marking where the
        // rift begins.
        if (first) {
            Vec3 gp0 = groundPoint(sl, start.f_82479_, start.f_82481_, refY);
            sl.m_8767_(RED_FLASH, gp0.f_82479_, gp0.f_82480_, gp0.f_82481_, 14, 0.35, 0.03, 0.35, 0.01);
            sl.m_8767_(RED_CORE,  gp0.f_82479_, gp0.f_82480_, gp0.f_82481_, 10, 0.25, 0.02, 0.25, 0.0);
        }

        for (int i = 0; i < points; i++) {
            // Each sample gets a random offset inside its own 1/points slice, so samples stay
            // spread along the segment but shift on every call.
            double t = (i + sl.f_46441_.m_188500_()) / (double) points;
            Vec3 p = start.m_82549_(dir.m_82490_(len * t));

            Vec3 gp = groundPoint(sl, p.f_82479_, p.f_82481_, refY);

            // crease core
            sl.m_8767_(RED_CORE, gp.f_82479_, gp.f_82480_, gp.f_82481_,
                    1,
                    seamWidth * 0.55, 0.02, seamWidth * 0.55,
                    0.0);

            // sprinkle soft red around the seam (low frequency)
            if (sl.f_46441_.m_188501_() < 0.45f) {
                // With the default width 0.35, the soft spread is 0.28 against 0.1925 for the
                // core, so soft particles scatter wider around the seam.
                sl.m_8767_(RED_SOFT, gp.f_82479_, gp.f_82480_, gp.f_82481_,
                        1,
                        seamWidth * 0.80, 0.03, seamWidth * 0.80,
                        0.0);
            }
        }

        // ===== HEAD SPHERE =====
        Vec3 headGround = groundPoint(sl, head.f_82479_, head.f_82481_, refY);

        // The radius runs from 0.25 at prog 0 to 1.35 at prog 1.0. The point count rises from 10
        // to 20 over the same range.
        double r = 0.25 + 1.10 * prog;          // grows as rift extends
        int spherePts = 10 + (int)(10 * prog);  // small sphere
        spawnGroundSphere(sl, headGround, r, spherePts, refY);

        // occasional head flash (not every tick)
        if (sl.f_46441_.m_188501_() < 0.80f) {
            // The flash sits 0.8 blocks past the head along dir and is snapped to the ground
            // again, because that spot can lie at a different height.
            Vec3 forward = headGround.m_82549_(dir.m_82490_(0.8));
            Vec3 fg = groundPoint(sl, forward.f_82479_, forward.f_82481_, refY);
            sl.m_8767_(RED_FLASH, fg.f_82479_, fg.f_82480_, fg.f_82481_, 8, 0.30, 0.03, 0.30, 0.01);
            sl.m_8767_(RED_CORE,  fg.f_82479_, fg.f_82480_, fg.f_82481_, 5, 0.22, 0.02, 0.22, 0.0);
        }
    }

    /** Spawn a small red sphere directly on ground (y = ground surface). */
    private static void spawnGroundSphere(ServerLevel sl, Vec3 center, double radius, int points, double refY) {
        // Normalising a random vector from the cube gives a direction. Its y is dropped and each
        // offset is snapped to the ground, so the sphere lands as a disk of points on the terrain.
        for (int i = 0; i < points; i++) {
            // random direction on sphere
            double x = sl.f_46441_.m_188500_() * 2.0 - 1.0;
            double y = sl.f_46441_.m_188500_() * 2.0 - 1.0;
            double z = sl.f_46441_.m_188500_() * 2.0 - 1.0;
            double mag = Math.sqrt(x*x + y*y + z*z);
            // Skips a near-zero vector to avoid dividing by zero, so one call can place fewer
            // particles than points.
            if (mag < 1e-6) continue;
            x /= mag; y /= mag; z /= mag;

            // random radius between 70% and 100%
            double rr = radius * (0.70 + sl.f_46441_.m_188500_() * 0.30);

            // Only x and z are used, so the horizontal offset is rr times the length of the x,z
            // part. Directions near the poles therefore cluster close to the centre.
            double px = center.f_82479_ + x * rr;
            double pz = center.f_82481_ + z * rr;

            // snap to the ground at this x,z
            Vec3 gp = groundPoint(sl, px, pz, refY);

            // pick core or soft red
            DustParticleOptions dust = (sl.f_46441_.m_188501_() < 0.55f) ? RED_CORE : RED_SOFT;

            sl.m_8767_(dust, gp.f_82479_, gp.f_82480_, gp.f_82481_,
                    1,
                    0.14, 0.02, 0.14,
                    0.0);

            // rare spark
            if (sl.f_46441_.m_188501_() < 0.18f) {
                sl.m_8767_(RED_FLASH, gp.f_82479_, gp.f_82480_, gp.f_82481_, 1, 0.10, 0.02, 0.10, 0.0);
            }
        }
    }

    /** Find solid ground Y at (x,z). Uses referenceY to start the clip. */
    private static Vec3 groundPoint(ServerLevel sl, double x, double z, double referenceY) {
        // The ray runs from 2 above refY down to 32 below it, a 34-block span; ground outside that
        // range is not found.
        Vec3 from = new Vec3(x, referenceY + 2.0, z);
        Vec3 to   = new Vec3(x, referenceY - 32.0, z);

        // COLLIDER with Fluid.NONE stops on block collision shapes and passes through fluids.
        HitResult hit = sl.m_45547_(new ClipContext(
                from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                null
        ));

        if (hit.m_6662_() != HitResult.Type.MISS) {
            Vec3 loc = hit.m_82450_();
            // Lifts the hit by 0.08 so particles sit just above the surface.
            return new Vec3(x, loc.f_82480_ + 0.08, z);
        }

        // With no hit, falls back to 1 below refY, which is 2.2 below the start y given to init.
        return new Vec3(x, referenceY - 1.0, z);
    }

    @Override
    public boolean m_6087_() { return false; }

    /**
     * Returns false for every damage source and amount.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) { return false; }
}
