// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

import java.util.UUID;

/** A mob that only attacks once angered. */
public interface NeutralMob {
    /** setPersistentAngerTarget(id): the one it stays angry at, or null. Kept only by a mob whose behaviour reads it. */
    default void m_6925_(UUID target) {
    }

    /** setRemainingPersistentAngerTime(ticks): how long it stays angry. Kept only by a mob whose behaviour reads it. */
    default void m_7870_(int ticks) {
    }

    /** stopBeingAngry(): forgets its anger and its target. */
    default void m_21662_() {
        m_6925_(null);
        m_7870_(0);
        if (this instanceof Mob mob) {
            mob.m_6710_(null);
        }
    }
}
