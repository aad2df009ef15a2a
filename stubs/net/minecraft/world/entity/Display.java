// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** A display-only entity with no physics. */
public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** defineSynchedData(): defines this entity's synced values with their defaults. */
    @Override
    protected void m_8097_() {
    }

    /** readAdditionalSaveData(tag): reads the subclass's own saved fields. */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /** addAdditionalSaveData(tag): writes the subclass's own fields. */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /** Shows a block. */
    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }
    }
}
