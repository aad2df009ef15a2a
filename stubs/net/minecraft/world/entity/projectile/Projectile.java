// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A thrown or shot entity with an owner: flies with gravity and drag, and is gone on hitting a block. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** getOwner(): who threw or shot it, or null. */
    public Entity m_19749_() {
        return owner;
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

    /** tick(): base tick, then effects, timers and walking physics. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 m = m_20184_();
        m_6478_(MoverType.SELF, m);
        if (f_19862_ || f_19863_) {
            if (!m_9236_().f_46443_) {
                m_146870_();
            }
            return;
        }
        m = m.m_82490_(0.99D);
        if (!m_20068_()) {
            m = m.m_82520_(0.0D, -0.05D, 0.0D);
        }
        m_20256_(m);
    }
}
