/*
 * A scale animation run on the server and read by clients through synced data. While leaking, the
 * scale eases out over 60 ticks, eases in over 14 ticks, then holds for 18 ticks. At the end of
 * the ease-in it raises a one-shot flag that consumeReadyForSecondBoom reports once. After that,
 * or after an outside call to stabilize, the scale shrinks by 18% per tick until the entity is
 * discarded. An independent shockwave counter, started by startShockwave, runs for 45 ticks and
 * delays that removal.
 */
package com.example.examplemod.entity.vfx;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Callers poll the getters, so each tick's synced values are what any reader sees.
 */
public class DeathRefusalVfxEntity extends Entity implements GeoEntity {
    public static final int STATE_LEAKING = 0;
    public static final int STATE_STABILIZE = 1;

    /**
     * The phase stays at PHASE_POST after stabilizing; only STATE tells the two stages apart.
     */
    private static final int PHASE_EXPAND = 0;
    private static final int PHASE_IMPLODE = 1;
    private static final int PHASE_POST = 2;
    public static final int EXPAND_TICKS = 60;
    public static final int IMPLODE_TICKS = 14;
    public static final int POST_TICKS = 18;
    public static final float START_SCALE = 0.6f;
    public static final float EXPAND_PEAK_SCALE = 12.5f;
    public static final float IMPLODE_END_SCALE = 0.15f;
    public static final int SHOCKWAVE_DURATION_TICKS = 45;
    /**
     * No use appears in this class; it is kept for readers alongside getShockwaveProgress.
     */
    public static final float SHOCKWAVE_MAX_SCALE = 280.0f;

    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(DeathRefusalVfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(DeathRefusalVfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(DeathRefusalVfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(DeathRefusalVfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PHASE_T = SynchedEntityData.m_135353_(DeathRefusalVfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> READY_FOR_SECOND_BOOM = SynchedEntityData.m_135353_(DeathRefusalVfxEntity.class, EntityDataSerializers.f_135035_);
    /**
     * -1 means no shockwave; while one runs it counts 0 to 44.
     */
    private static final EntityDataAccessor<Integer> SHOCKWAVE_AGE = SynchedEntityData.m_135353_(DeathRefusalVfxEntity.class, EntityDataSerializers.f_135028_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DeathRefusalVfxEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(STATE, STATE_LEAKING);
        this.f_19804_.m_135372_(AGE, 0);
        this.f_19804_.m_135372_(SCALE, START_SCALE);
        this.f_19804_.m_135372_(PHASE, PHASE_EXPAND);
        this.f_19804_.m_135372_(PHASE_T, 0);
        this.f_19804_.m_135372_(READY_FOR_SECOND_BOOM, false);
        this.f_19804_.m_135372_(SHOCKWAVE_AGE, -1);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public int getState() {
        return this.f_19804_.m_135370_(STATE);
    }

    public int getAge() {
        return this.f_19804_.m_135370_(AGE);
    }

    public float getScale() {
        return this.f_19804_.m_135370_(SCALE);
    }

    /**
     * Jumping straight to shrinking skips any remaining phases, so READY_FOR_SECOND_BOOM may never
     * be raised.
     */
    public void stabilize() {
        this.f_19804_.m_135381_(STATE, STATE_STABILIZE);
    }

    public void startShockwave() {
        // Calling it during a running shockwave restarts the count from 0.
        this.f_19804_.m_135381_(SHOCKWAVE_AGE, 0);
    }

    public boolean isShockwaveActive() {
        return this.f_19804_.m_135370_(SHOCKWAVE_AGE) >= 0;
    }

    public float getShockwaveProgress(float partialTicks) {
        int shockwaveAge = this.f_19804_.m_135370_(SHOCKWAVE_AGE);
        if (shockwaveAge < 0) {
            return 0.0f;
        }
        // Divides by SHOCKWAVE_DURATION_TICKS, the same length that ends the shockwave in the tick
        // below.
        return Mth.m_14036_(((float)shockwaveAge + partialTicks) / SHOCKWAVE_DURATION_TICKS, 0.0f, 1.0f);
    }

    /** Returns true once after the implode phase finishes, then resets the flag. */
    public boolean consumeReadyForSecondBoom() {
        // Clears the flag while reading it, so if several callers poll it, only the first one sees
        // true.
        if (!this.f_19804_.m_135370_(READY_FOR_SECOND_BOOM)) {
            return false;
        }
        this.f_19804_.m_135381_(READY_FOR_SECOND_BOOM, false);
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity, flags and a 4-block box centred on the current position are reapplied on both
        // sides before the client returns.
        this.m_20334_(0.0, 0.0, 0.0);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20011_(new net.minecraft.world.phys.AABB(this.m_20185_() - 2.0, this.m_20186_() - 2.0, this.m_20189_() - 2.0, this.m_20185_() + 2.0, this.m_20186_() + 2.0, this.m_20189_() + 2.0));
        if (this.m_9236_().f_46443_) {
            return;
        }
        // AGE counts server ticks; on clients it changes only through sync.
        this.f_19804_.m_135381_(AGE, this.getAge() + 1);
        // Advance the shockwave; -1 means inactive.
        int sw = this.f_19804_.m_135370_(SHOCKWAVE_AGE);
        if (sw >= 0) {
            ++sw;
            // The reset happens when the count reaches 45, so progress peaks at (44 +
            // partialTicks) / 45.
            if (sw >= SHOCKWAVE_DURATION_TICKS) {
                this.f_19804_.m_135381_(SHOCKWAVE_AGE, -1);
            } else {
                this.f_19804_.m_135381_(SHOCKWAVE_AGE, sw);
            }
        }
        // Leaking: expand, implode, then hold briefly before stabilizing.
        if (this.getState() == STATE_LEAKING) {
            int phase = this.f_19804_.m_135370_(PHASE);
            // The counter is bumped before the phase checks, so the first expand tick uses pt = 1
            // and a phase ends on the tick where pt equals its length.
            int pt = this.f_19804_.m_135370_(PHASE_T) + 1;
            this.f_19804_.m_135381_(PHASE_T, pt);
            if (phase == PHASE_EXPAND) {
                float t = Mth.m_14036_((float)pt / EXPAND_TICKS, 0.0f, 1.0f);
                // Ease-out cubic: at pt 30, t = 0.5 gives 1 - 0.125 = 0.875, so most of the growth
                // happens early.
                float eased = 1.0f - (float)Math.pow(1.0f - t, 3.0);
                float s = Mth.m_14179_(eased, START_SCALE, EXPAND_PEAK_SCALE);
                this.f_19804_.m_135381_(SCALE, s);
                if (pt >= EXPAND_TICKS) {
                    this.f_19804_.m_135381_(PHASE, PHASE_IMPLODE);
                    this.f_19804_.m_135381_(PHASE_T, 0);
                }
                return;
            }
            if (phase == PHASE_IMPLODE) {
                float t = Mth.m_14036_((float)pt / IMPLODE_TICKS, 0.0f, 1.0f);
                // Quadratic ease-in: at pt 7, eased is only 0.25, so the collapse speeds up toward
                // the end.
                float eased = t * t;
                float s = Mth.m_14179_(eased, EXPAND_PEAK_SCALE, IMPLODE_END_SCALE);
                this.f_19804_.m_135381_(SCALE, s);
                if (pt >= IMPLODE_TICKS) {
                    // The flag stays up until consumeReadyForSecondBoom clears it.
                    this.f_19804_.m_135381_(READY_FOR_SECOND_BOOM, true);
                    this.f_19804_.m_135381_(PHASE, PHASE_POST);
                    this.f_19804_.m_135381_(PHASE_T, 0);
                }
                return;
            }
            if (phase == PHASE_POST) {
                this.f_19804_.m_135381_(SCALE, IMPLODE_END_SCALE);
                if (pt >= POST_TICKS) {
                    // Returning here means shrinking starts on the next tick.
                    this.f_19804_.m_135381_(STATE, STATE_STABILIZE);
                    this.f_19804_.m_135381_(PHASE_T, 0);
                }
                return;
            }
        }
        // Stabilized: shrink until gone, once no shockwave is running.
        if (this.getState() == STATE_STABILIZE) {
            // Starting from 0.15, the scale drops below 0.06 after 5 ticks (0.123, 0.101, 0.083,
            // 0.068, 0.056). A larger scale after an early stabilize call takes longer.
            float scale = this.getScale() * 0.82f;
            this.f_19804_.m_135381_(SCALE, scale);
            // An active shockwave keeps the entity alive while the scale keeps shrinking toward
            // zero.
            if (scale < 0.06f && !this.isShockwaveActive()) {
                this.m_146870_();
            }
        }
    }
}
