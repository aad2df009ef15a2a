// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data a level keeps across saves; written when marked dirty. */
public abstract class SavedData {
    private boolean dirty;

    /** save(tag): writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty(): marks the data as changed, so the next save writes it. */
    public void m_77762_() { dirty = true; }
}
