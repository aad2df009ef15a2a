/*
 * Short-lived slash effect entity that steps through FRAME_COUNT frames of TICKS_PER_FRAME calls
 * each, then calls m_146870_. Roll in degrees and scale sit in synced data registered in m_8097_,
 * so the values set through the setters reach clients. Age is a plain field that m_8119_ counts
 * separately on each side. updateBigBB rebuilds a small box around the current position from both
 * constructors and from every m_8119_ call, and m_6921_ widens that box by 64.
 */
package com.example.examplemod.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Hiệu ứng slash server-side (Fake Entity), sync roll + scale */
public class KnifeSlashVfxEntity extends Entity {

    /**
     * Frames per slash. Raising this lengthens LIFETIME, and getFrameIndex clamps to FRAME_COUNT -
     * 1.
     */
    public static final int FRAME_COUNT = 5;
    public static final int TICKS_PER_FRAME = 2;
    public static final int LIFETIME = FRAME_COUNT * TICKS_PER_FRAME; // 10 ticks

    // ===== DataAccessors =====
    private static final EntityDataAccessor<Float> ROLL_DEG =
            SynchedEntityData.m_135353_(KnifeSlashVfxEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.m_135353_(KnifeSlashVfxEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Counts m_8119_ calls. It is not in synced data, so server and client each keep their own
     * count. It is saved under Age.
     */
    private int age = 0;

    public KnifeSlashVfxEntity(EntityType<? extends KnifeSlashVfxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;

        this.updateBigBB();
    }

    public KnifeSlashVfxEntity(EntityType<? extends KnifeSlashVfxEntity> type, Level level,
                               double x, double y, double z, float rollDeg, float scale) {
        this(type, level);
        this.m_6034_(x, y, z);
        this.setRollDeg(rollDeg);
        this.setScale(scale);

        // Rebuilt here because the box from the first constructor was centred on the position
        // before m_6034_ ran.
        this.updateBigBB();
    }

    /**
     * These defaults hold until a setter runs: roll 0 degrees and scale 10.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(ROLL_DEG, 0.0F);
        this.f_19804_.m_135372_(SCALE, 10.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Giữ bounding box theo vị trí hiện tại
        this.updateBigBB();

        // The increment comes after updateBigBB and before the check, so with LIFETIME 10 the
        // tenth call reaches age 10 and calls m_146870_.
        age++;
        if (age >= LIFETIME) {
            m_146870_();
        }
    }

    // ===== Frame helper =====
    public int getFrameIndex() {
        // Integer division maps two calls to one frame: age 7 gives 3, and age 10 gives 5, which
        // the clamp below turns into 4.
        int idx = age / TICKS_PER_FRAME;
        // Age loaded by m_7378_ can be any int, so a negative value falls back to frame 0.
        if (idx < 0) return 0;
        if (idx >= FRAME_COUNT) return FRAME_COUNT - 1;
        return idx;
    }

    public int getAge() {
        return age;
    }

    // ===== Sync getters/setters =====
    public float getRollDeg() {
        return this.f_19804_.m_135370_(ROLL_DEG);
    }

    public void setRollDeg(float deg) {
        this.f_19804_.m_135381_(ROLL_DEG, deg);
    }

    public float getScale() {
        return this.f_19804_.m_135370_(SCALE);
    }

    public void setScale(float s) {
        this.f_19804_.m_135381_(SCALE, s);
    }

    // ===== NBT =====
    @Override
    protected void m_7378_(CompoundTag tag) {
        // Age is read without a presence check, while RollDeg and Scale keep their current synced
        // values when their keys are absent.
        this.age = tag.m_128451_("Age");

        // đọc roll/scale nếu có
        if (tag.m_128441_("RollDeg")) this.setRollDeg(tag.m_128457_("RollDeg"));
        if (tag.m_128441_("Scale")) this.setScale(tag.m_128457_("Scale"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.age);

        tag.m_128350_("RollDeg", this.getRollDeg());
        tag.m_128350_("Scale", this.getScale());
    }

    // ===== Misc =====
    @Override
    public boolean m_6783_(double dist) {
        // The comparison is against 512 squared (262144), so dist is treated as a squared
        // distance, and anything past 512 blocks returns false.
        double max = 512.0D;
        return dist < max * max;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_20145_() {
        return false;
    }

    // BB lớn để vanilla không loại entity fake khi đi xa/ nhìn ngoài màn hình
    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82400_(64.0D);
    }

    /**
     * The box spans 1.0 on each side of the position on all three axes, so it stays 2 blocks wide
     * whatever the synced scale is.
     */
    private void updateBigBB() {
        this.m_20011_(new AABB(
                this.m_20185_() - 1.0D, this.m_20186_() - 1.0D, this.m_20189_() - 1.0D,
                this.m_20185_() + 1.0D, this.m_20186_() + 1.0D, this.m_20189_() + 1.0D
        ));
    }
}
