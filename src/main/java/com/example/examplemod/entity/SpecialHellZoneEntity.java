/*
 * GeckoLib-animated area effect whose alpha, tube-active flag and tube height live in synced
 * entity data, so values set on the server reach clients. m_8097_ registers the three accessors
 * with zero or false defaults, and the getters and setters read and write them. m_7380_ and
 * m_7378_ save and restore them under Alpha, TubeActive and TubeHeight. Animation state sits in an
 * instance cache built from this entity, and a single controller keeps the idle loop playing. The
 * spawn packet comes from Forge's NetworkHooks.
 */
package com.example.examplemod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Special hell zone area VFX (GeckoLib model).
 *
 * - Plays idle loop animation.
 * - Alpha and tube state are synced to the client.
 */
public class SpecialHellZoneEntity extends Entity implements GeoEntity {

    // =========================
    // Animations
    // =========================
    private static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.special_hell_zone.idle");

    /**
     * Built per instance from this entity and returned by getAnimatableInstanceCache. GeckoLib
     * keeps the controller state here.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // =========================
    // Synced data
    // =========================
    private static final EntityDataAccessor<Float> ALPHA =
            SynchedEntityData.m_135353_(SpecialHellZoneEntity.class, EntityDataSerializers.f_135029_);

    // Whether the vertical tube is active
    private static final EntityDataAccessor<Boolean> TUBE_ACTIVE =
            SynchedEntityData.m_135353_(SpecialHellZoneEntity.class, EntityDataSerializers.f_135035_);

    // Height of the tube (blocks)
    private static final EntityDataAccessor<Float> TUBE_HEIGHT =
            SynchedEntityData.m_135353_(SpecialHellZoneEntity.class, EntityDataSerializers.f_135029_);

    public SpecialHellZoneEntity(EntityType<? extends SpecialHellZoneEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until a setter or m_7378_ runs: alpha 0, tube inactive, height 0.
        this.f_19804_.m_135372_(ALPHA, 0.0f);
        this.f_19804_.m_135372_(TUBE_ACTIVE, false);
        this.f_19804_.m_135372_(TUBE_HEIGHT, 0.0f);
    }

    public float getAlpha() {
        return this.f_19804_.m_135370_(ALPHA);
    }

    public void setAlpha(float alpha) {
        // Stored as given with no clamping, and the same holds for the tube height setter.
        this.f_19804_.m_135381_(ALPHA, alpha);
    }

    public boolean isTubeActive() {
        return this.f_19804_.m_135370_(TUBE_ACTIVE);
    }

    public void setTubeActive(boolean v) {
        this.f_19804_.m_135381_(TUBE_ACTIVE, v);
    }

    public float getTubeHeight() {
        return this.f_19804_.m_135370_(TUBE_HEIGHT);
    }

    public void setTubeHeight(float h) {
        this.f_19804_.m_135381_(TUBE_HEIGHT, h);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Each key is checked first, so data saved without it keeps the default from m_8097_.
        if (tag.m_128441_("Alpha")) setAlpha(tag.m_128457_("Alpha"));
        if (tag.m_128441_("TubeActive")) setTubeActive(tag.m_128471_("TubeActive"));
        if (tag.m_128441_("TubeHeight")) setTubeHeight(tag.m_128457_("TubeHeight"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // All three are written every time, so a round trip through m_7378_ restores each value.
        tag.m_128350_("Alpha", getAlpha());
        tag.m_128379_("TubeActive", isTubeActive());
        tag.m_128350_("TubeHeight", getTubeHeight());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's helper builds the spawn packet so this custom entity type can be created on the
        // client.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transition time 0 means no blending. The handler sets IDLE on every evaluation and
        // returns CONTINUE, so the loop never stops.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.setAndContinue(IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
