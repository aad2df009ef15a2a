/*
 * Keeps one player's mob power state in memory and round-trips it through a CompoundTag under
 * fixed keys. Setters normalise input, clamping percent to 0..100 and replacing a null mode or
 * preset with NORMAL or MEDIUM. load routes every value through those setters and then clears the
 * dirty flag.
 */
package com.example.examplemod.mob.capability;

import com.example.examplemod.mob.quality.MobQualityPreset;

import net.minecraft.nbt.CompoundTag;

public class MobPlayerData implements IMobPlayerData {
    /**
     * These key names are the saved format; renaming one makes previously saved data load as
     * defaults for that value.
     */
    private static final String TAG_ACTIVE = "MobActive";
    private static final String TAG_PERCENT = "Percent";
    private static final String TAG_MODE = "Mode";
    private static final String TAG_QUALITY = "QualityPreset";
    private static final String TAG_GUIDE_BOOK = "GuideBookReceived";

    private boolean mobActive;
    private int percent;
    private MobPowerMode mode = MobPowerMode.NORMAL;
    private MobQualityPreset qualityPreset = MobQualityPreset.MEDIUM;
    private boolean receivedGuideBook;
    /**
     * None of the setters touch this flag; it changes only through markDirty, clearDirty and load.
     */
    private transient boolean dirty;

    @Override
    public boolean isMobActive() {
        return mobActive;
    }

    @Override
    public void setMobActive(boolean mobActive) {
        this.mobActive = mobActive;
    }

    @Override
    public int getPercent() {
        return percent;
    }

    @Override
    public void setPercent(int percent) {
        // Clamps into 0..100, so 150 is stored as 100 and -5 as 0.
        this.percent = Math.max(0, Math.min(100, percent));
    }

    @Override
    public MobPowerMode getMode() {
        return mode;
    }

    @Override
    public void setMode(MobPowerMode mode) {
        this.mode = mode == null ? MobPowerMode.NORMAL : mode;
    }

    @Override
    public MobQualityPreset getQualityPreset() {
        return qualityPreset;
    }

    @Override
    public void setQualityPreset(MobQualityPreset preset) {
        this.qualityPreset = preset == null ? MobQualityPreset.MEDIUM : preset;
    }

    @Override
    public boolean hasReceivedGuideBook() {
        return receivedGuideBook;
    }

    @Override
    public void setReceivedGuideBook(boolean receivedGuideBook) {
        this.receivedGuideBook = receivedGuideBook;
    }

    @Override
    public void copyPersistentFrom(IMobPlayerData other) {
        setMobActive(other.isMobActive());
        setPercent(other.getPercent());
        setMode(other.getMode());
        setQualityPreset(other.getQualityPreset());
        setReceivedGuideBook(other.hasReceivedGuideBook());
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(TAG_ACTIVE, mobActive);
        tag.m_128405_(TAG_PERCENT, percent);
        // Mode is written by its serialized name, so reordering MobPowerMode constants leaves
        // saved data readable.
        tag.m_128359_(TAG_MODE, mode.getSerializedName());
        tag.m_128359_(TAG_QUALITY, qualityPreset.getSerializedName());
        tag.m_128379_(TAG_GUIDE_BOOK, receivedGuideBook);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        setMobActive(tag.m_128471_(TAG_ACTIVE));
        setPercent(tag.m_128451_(TAG_PERCENT));
        // An absent or unrecognised mode name resolves to NORMAL through byName.
        setMode(MobPowerMode.byName(tag.m_128461_(TAG_MODE)));
        setQualityPreset(MobQualityPreset.byName(tag.m_128461_(TAG_QUALITY)));
        setReceivedGuideBook(tag.m_128471_(TAG_GUIDE_BOOK));
        // Loading always ends with the flag cleared, even if it was set before.
        clearDirty();
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void clearDirty() {
        dirty = false;
    }
}
