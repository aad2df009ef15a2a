// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray to cast through the blocks: from, to, what stops it, and who casts it. */
public class ClipContext {
    private final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 standinFrom() { return from; }
    public Vec3 standinTo() { return to; }

    /** Which block shapes stop the ray; in the stand-in every non-air block is a full cube. */
    public enum Block { COLLIDER }
    /** Whether fluids stop the ray; the stand-in world has no fluids. */
    public enum Fluid { NONE }
}
