// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level.material;

/** The fluid in a block; the stand-in world has none. */
public class FluidState {
    /** Stand-in: the one (empty) fluid state. */
    public static final FluidState STANDIN_EMPTY = new FluidState();

    /** isEmpty(): whether there is no fluid. */
    public boolean m_76178_() { return true; }
}
