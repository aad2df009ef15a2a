// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.dimension;

/** Properties of a dimension. */
public class DimensionType {
    private final boolean fixedTime;

    /** Stand-in: a dimension type whose time of day is fixed or runs. */
    public DimensionType(boolean fixedTime) { this.fixedTime = fixedTime; }

    /** hasFixedTime(): whether the time of day never changes here. */
    public boolean m_63967_() { return fixedTime; }
}
