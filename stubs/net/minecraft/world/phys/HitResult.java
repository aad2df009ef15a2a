// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.phys;

/** What a ray or look hit: a kind and a point. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    /** getType(): whether it hit a block, an entity or nothing. */
    public abstract Type m_6662_();
    /** getLocation(): the point hit (the ray's end on a miss). */
    public Vec3 m_82450_() { return location; }

    public enum Type { MISS, BLOCK }
}
