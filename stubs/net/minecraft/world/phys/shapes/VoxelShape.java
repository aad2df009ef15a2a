// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.phys.shapes;

/** A block's collision shape; here either empty or the full block. */
public class VoxelShape {
    private final boolean empty;

    /** Stand-in: an empty shape or the full block. */
    public VoxelShape(boolean empty) { this.empty = empty; }

    /** isEmpty(): whether the shape has no volume. */
    public boolean m_83281_() { return empty; }
}
