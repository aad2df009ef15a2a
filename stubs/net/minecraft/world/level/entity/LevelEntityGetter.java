// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.entity;

/** Looks up a level's entities. */
public interface LevelEntityGetter<T> {
    /** getAll(): every entity in the level. */
    Iterable<T> m_142273_();
}
