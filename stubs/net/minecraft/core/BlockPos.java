// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** A block position: three whole coordinates, immutable. */
public class BlockPos {
    private final int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** containing(Vec3): the block that holds the point. */
    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** containing(x, y, z): the block that holds the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getX(): the x coordinate. */
    public int m_123341_() { return x; }
    /** getY(): the y coordinate. */
    public int m_123342_() { return y; }
    /** getZ(): the z coordinate. */
    public int m_123343_() { return z; }
    /** distSqr(other): squared distance between the two positions. */
    public double m_123331_(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** toShortString(): "x, y, z". */
    public String m_123344_() { return x + ", " + y + ", " + z; }

    /** north(): one block toward -z. */
    public BlockPos m_122012_() { return m_7918_(0, 0, -1); }
    /** south(): one block toward +z. */
    public BlockPos m_122019_() { return m_7918_(0, 0, 1); }
    /** west(): one block toward -x. */
    public BlockPos m_122024_() { return m_7918_(-1, 0, 0); }
    /** east(): one block toward +x. */
    public BlockPos m_122029_() { return m_7918_(1, 0, 0); }
    /** above(): one block up. */
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    /** below(): one block down. */
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    /** above(n): n blocks up. */
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    /** below(n): n blocks down. */
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
    /** offset(dx, dy, dz): this position moved by the given amounts. */
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    /** immutable(): a position that will not change (this one already is). */
    public BlockPos m_7949_() { return this; }

    @Override public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }
    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
