/*
 * A thin, flat 12-block line of red dust particles that sits just above the floor, timed from the
 * level's tick counter. init pins the position and records the start tick and lifetime in synced
 * data; setBoomMult can scale the particle counts. Each server pass turns age into a 0..1
 * fraction, fires detonate once when it reaches 0.55, and calls afterglow on every pass until
 * 0.75. The entity is discarded once age exceeds the lifetime. getProgress gives the same fraction
 * with a partial tick added, and the four synced values round-trip through the tag methods under
 * matching keys.
 */
package com.example.examplemod.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * VoidRingEntity — a ground-level particle effect along a line on the floor.
 *
 * Detonates once partway through its lifetime, then emits a short afterglow.
 */
public class VoidRingEntity extends Entity implements GeoEntity {

    /**
     * Returned by getAnimatableInstanceCache; registerControllers adds nothing, so no animation
     * state is ever stored in it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Client sync
    private static final EntityDataAccessor<Integer> MAX_LIFE =
            SynchedEntityData.m_135353_(VoidRingEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Level tick counter value captured in init; every age here is the current counter minus this
     * value.
     */
    private static final EntityDataAccessor<Long> START_TICK =
            SynchedEntityData.m_135353_(VoidRingEntity.class, EntityDataSerializers.f_244073_);

    // Boom multiplier, scales the particle counts.
    private static final EntityDataAccessor<Float> BOOM_MULT =
            SynchedEntityData.m_135353_(VoidRingEntity.class, EntityDataSerializers.f_135029_);

    // Whether the detonation has already fired.
    private static final EntityDataAccessor<Boolean> DID_BURST =
            SynchedEntityData.m_135353_(VoidRingEntity.class, EntityDataSerializers.f_135035_);

    /**
     * With the 0.55 and 0.75 marks below, a 200-tick life detonates at age 110 and glows for ages
     * 110 to 149.
     */
    private static final int DEFAULT_MAX_LIFE = 200;

    // Timeline as fraction of lifetime.
    private static final float EXTEND_END = 0.55f;  // detonation point
    /**
     * Both marks must stay below 1.0, because t is capped at 1.0 and the entity is discarded once
     * age passes the lifetime.
     */
    private static final float FLASH_END = 0.75f;   // afterglow end

    /**
     * detonate lays its points from X - 6 to X + 6, changing only X, so the line always runs along
     * the world X axis.
     */
    private static final float LINE_LENGTH_BLOCKS = 12.0f;

    // Dust particle colours.
    private static final DustParticleOptions RED_CORE = new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.05f), 1.6f);
    /**
     * RED_SOFT and RED_CORE are the two dust choices; RED_FLASH below has the largest size, 2.4,
     * for bursts and highlights.
     */
    private static final DustParticleOptions RED_SOFT = new DustParticleOptions(new Vector3f(0.60f, 0.05f, 0.05f), 1.1f);
    private static final DustParticleOptions RED_FLASH = new DustParticleOptions(new Vector3f(1.00f, 0.15f, 0.15f), 2.4f);

    /**
     * The position and timing are unset here; init must be called before the timeline means
     * anything.
     */
    public VoidRingEntity(EntityType<? extends VoidRingEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true); // VFX must NOT collide with the player/ground.
    }

    /**
     * Snaps X and Z to the centre of the block, so groundPos x = 3.7 becomes 3.5, and lifts Y by
     * 0.02.
     */
    public void init(Vec3 groundPos, int maxLifeTicks) {
        // Fixed spawn, center of occupied block, just above the floor to avoid z-fighting
        double cx = Math.floor(groundPos.f_82479_) + 0.5;
        double cz = Math.floor(groundPos.f_82481_) + 0.5;

        this.m_6034_(cx, groundPos.f_82480_ + 0.02, cz);

        // Clamping to at least 1 keeps the divisions in getProgress and the tick method from
        // dividing by zero.
        this.f_19804_.m_135381_(MAX_LIFE, Math.max(1, maxLifeTicks));
        this.f_19804_.m_135381_(START_TICK, this.m_9236_().m_46467_());
        // Resetting the flag lets a reused entity detonate again on its new timeline.
        this.f_19804_.m_135381_(DID_BURST, false);
    }

    /**
     * Grows the box by 128 blocks on every side, far wider than the 6-block half-line, so the
     * particles are not culled early.
     */
    @Override
    public AABB m_6921_() {
        // Enlarged render bounds so the effect is not culled early.
        return this.m_20191_().m_82400_(128.0);
    }

    /**
     * Example: start 1000, counter 1050, partialTick 0.5 and max 200 give 50.5 / 200 = 0.2525.
     * Only the top is capped at 1.0; a counter below start gives a negative value.
     */
    public float getProgress(float partialTick) {
        long start = this.f_19804_.m_135370_(START_TICK);
        int max = Math.max(1, this.f_19804_.m_135370_(MAX_LIFE));
        float age = (this.m_9236_().m_46467_() - start) + partialTick;
        return Math.min(1.0f, age / (float) max);
    }

    /** Sets the boom multiplier, clamped to at least 0.1. */
    public void setBoomMult(float mult) {
        // The 0.1 floor is raised to 1.0 by the tick method, so values below 1 never reduce the
        // counts below their base.
        this.f_19804_.m_135381_(BOOM_MULT, Math.max(0.1f, mult));
    }

    public float getBoomMult() {
        return this.f_19804_.m_135370_(BOOM_MULT);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server side; clients see only the synced values.
        if (this.m_9236_().f_46443_)
            return;

        ServerLevel sl = (ServerLevel) this.m_9236_();
        long start = this.f_19804_.m_135370_(START_TICK);
        int max = Math.max(1, this.f_19804_.m_135370_(MAX_LIFE));

        long ageTicks = this.m_9236_().m_46467_() - start;
        // The test uses > rather than >=, so the pass at age == max still runs, with t = 1.0.
        if (ageTicks > max) {
            this.m_146870_();
            return;
        }

        float t = Math.min(1.0f, (float) ageTicks / (float) max);
        float boom = Math.max(1.0f, getBoomMult()); // scales particle counts

        // Detonation: fires once.
        if (!this.f_19804_.m_135370_(DID_BURST) && t >= EXTEND_END) {
            // The flag is set before detonate runs and is saved to the tag, so a reload after the
            // burst does not fire it again.
            this.f_19804_.m_135381_(DID_BURST, true);
            detonate(sl, boom);
        }

        // Afterglow along the line.
        if (t >= EXTEND_END && t < FLASH_END) {
            // Rescales t from the 0.55..0.75 window to 0..1; for example t = 0.65 gives u = 0.10 /
            // 0.20 = 0.5.
            float u = (t - EXTEND_END) / (FLASH_END - EXTEND_END);
            afterglow(sl, boom, u);
        }
    }

    /** Burst along the line, plus a central flash and a pop at each end. */
    private void detonate(ServerLevel sl, float boom) {
        // With boom 1 this gives 26 points spaced 12 / 25 = 0.48 blocks apart. There are always at
        // least 26 points, so points - 1 is never zero.
        int points = 18 + (int) (8 * boom);
        double half = LINE_LENGTH_BLOCKS * 0.5;
        for (int i = 0; i < points; i++) {
            double x = this.m_20185_() + (-half + (LINE_LENGTH_BLOCKS * i / (double) (points - 1)));
            double y = this.m_20186_() + 0.06;
            double z = this.m_20189_();

            sl.m_8767_(RED_CORE, x, y, z, 1, 0.05, 0.02, 0.05, 0.0);
            // Every third index adds a soft particle, so 26 points get 9 extra, at i = 0, 3, ...,
            // 24.
            if (i % 3 == 0)
                sl.m_8767_(RED_SOFT, x, y, z, 1, 0.10, 0.03, 0.10, 0.0);
        }
        // Central flash.
        sl.m_8767_(RED_FLASH, this.m_20185_(), this.m_20186_() + 0.10, this.m_20189_(), 14 + (int) (10 * boom), 0.35,
                0.06, 0.35, 0.01);

        // Double edge pop.
        pop(sl, this.m_20185_() - half, boom);
        // Each end at X ± 6 gets 6 + 4 = 10 core and 4 + 3 = 7 soft particles when boom is 1.
        pop(sl, this.m_20185_() + half, boom);
    }

    private void pop(ServerLevel sl, double x, float boom) {
        int countCore = 6 + (int) (4 * boom);
        int countSoft = 4 + (int) (3 * boom);
        sl.m_8767_(RED_CORE, x, this.m_20186_() + 0.07, this.m_20189_(), countCore, 0.14, 0.03, 0.14, 0.01);
        sl.m_8767_(RED_SOFT, x, this.m_20186_() + 0.07, this.m_20189_(), countSoft, 0.18, 0.04, 0.18, 0.0);
    }

    /**
     * Soft afterglow around the center of the line. Low chance per tick, with random XZ spread.
     */
    private void afterglow(ServerLevel sl, float boom, float u) {
        // Grows and then fades out (remnant before vanishing).
        float peak = (float) Math.sin(Math.PI * u); // 0..1..0
        // At u = 0.5, peak is 1 and the chance is 0.48; at either end of the window it falls back
        // to 0.18.
        double chance = 0.18 + 0.30 * peak; // 18% -> 48% -> 18%
        if (this.f_19796_.m_188500_() > chance)
            return;

        // A second particle is added with chance 0.25 * peak, so there are at most two per tick.
        int count = 1 + (this.f_19796_.m_188500_() < 0.25 * peak ? 1 : 0);
        for (int i = 0; i < count; i++) {
            // Spreads X over ±2.1 blocks, which is 0.35 of the line length, around the centre.
            double px = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * (LINE_LENGTH_BLOCKS * 0.35);
            // The Z spread widens with peak, reaching ±0.55 blocks at the middle of the window.
            double pz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * (0.45 + 0.65 * peak); // fill the shape
            double py = this.m_20186_() + 0.06 + this.f_19796_.m_188500_() * 0.04;

            // Mostly soft dust, with occasional bright flashes.
            DustParticleOptions dust = (this.f_19796_.m_188500_() < 0.55) ? RED_SOFT : RED_CORE;
            sl.m_8767_(dust, px, py, pz, 1, 0.03, 0.02, 0.03, 0.0);

            // boom is at least 1 here, so at peak with boom 2 the flash chance is 0.36.
            if (this.f_19796_.m_188500_() < 0.18 * peak * boom)
                sl.m_8767_(RED_FLASH, px, py, pz, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }
    // ====== Synced data / lifecycle ======

    @Override
    protected void m_8097_() {
        // These defaults hold until init or the tag reader overwrites them.
        this.f_19804_.m_135372_(MAX_LIFE, DEFAULT_MAX_LIFE);
        this.f_19804_.m_135372_(START_TICK, 0L);
        this.f_19804_.m_135372_(BOOM_MULT, 1.0f);
        this.f_19804_.m_135372_(DID_BURST, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A stored value of zero or less falls back to 200, which keeps the lifetime positive.
        int ml = tag.m_128451_("MaxLife");
        if (ml <= 0)
            ml = DEFAULT_MAX_LIFE;
        this.f_19804_.m_135381_(MAX_LIFE, ml);

        this.f_19804_.m_135381_(START_TICK, tag.m_128454_("StartTick"));

        // BoomMult and DidBurst are applied only after a check for that key, so a tag without them
        // leaves the current values unchanged.
        if (tag.m_128441_("BoomMult"))
            this.f_19804_.m_135381_(BOOM_MULT, Math.max(0.1f, tag.m_128457_("BoomMult")));

        if (tag.m_128441_("DidBurst"))
            this.f_19804_.m_135381_(DID_BURST, tag.m_128471_("DidBurst"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The keys match the reader above; renaming one side breaks reloads.
        tag.m_128405_("MaxLife", this.f_19804_.m_135370_(MAX_LIFE));
        tag.m_128356_("StartTick", this.f_19804_.m_135370_(START_TICK));
        tag.m_128350_("BoomMult", this.f_19804_.m_135370_(BOOM_MULT));
        tag.m_128379_("DidBurst", this.f_19804_.m_135370_(DID_BURST));
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Pure particle entity: no animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
