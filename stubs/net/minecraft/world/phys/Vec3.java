// Stand-in for Minecraft 1.20.1: plain replacement so the mod runs without the game.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** An immutable 3D vector of doubles. */
public class Vec3 {
    /** ZERO: the zero vector. */
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    /** x: the x component. */
    public final double f_82479_;
    /** y: the y component. */
    public final double f_82480_;
    /** z: the z component. */
    public final double f_82481_;

    public Vec3(double x, double y, double z) { f_82479_ = x; f_82480_ = y; f_82481_ = z; }

    /** atCenterOf(pos): the center point of a block. */
    public static Vec3 m_82512_(BlockPos p) { return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5); }

    /** add(x, y, z): this plus the given amounts. */
    public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }
    /** add(v): this plus v. */
    public Vec3 m_82549_(Vec3 v) { return m_82520_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** subtract(x, y, z): this minus the given amounts. */
    public Vec3 m_82492_(double x, double y, double z) { return m_82520_(-x, -y, -z); }
    /** subtract(v): this minus v. */
    public Vec3 m_82546_(Vec3 v) { return m_82492_(v.f_82479_, v.f_82480_, v.f_82481_); }
    /** scale(f): this times f. */
    public Vec3 m_82490_(double f) { return new Vec3(f_82479_ * f, f_82480_ * f, f_82481_ * f); }
    /** dot(v): dot product. */
    public double m_82526_(Vec3 v) { return f_82479_ * v.f_82479_ + f_82480_ * v.f_82480_ + f_82481_ * v.f_82481_; }
    /** cross(v): cross product. */
    public Vec3 m_82537_(Vec3 v) {
        return new Vec3(f_82480_ * v.f_82481_ - f_82481_ * v.f_82480_,
                f_82481_ * v.f_82479_ - f_82479_ * v.f_82481_,
                f_82479_ * v.f_82480_ - f_82480_ * v.f_82479_);
    }
    /** normalize(): unit vector in the same direction; a (near) zero vector gives zero. */
    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
    }
    /** lengthSqr(): squared length. */
    public double m_82556_() { return m_82526_(this); }
    /** length(): length. */
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    /** distanceToSqr(v): squared distance to v. */
    public double m_82557_(Vec3 v) { return m_82546_(v).m_82556_(); }
    /** distanceTo(v): distance to v. */
    public double m_82554_(Vec3 v) { return Math.sqrt(m_82557_(v)); }
    /** horizontalDistanceSqr(): squared length of the x/z part. */
    public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; }
    /** horizontalDistance(): length of the x/z part. */
    public double m_165924_() { return Math.sqrt(m_165925_()); }
    /** lerp(to, t): the point a fraction t of the way from this to "to". */
    public Vec3 m_165921_(Vec3 to, double t) { return m_82549_(to.m_82546_(this).m_82490_(t)); }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3 v && v.f_82479_ == f_82479_ && v.f_82480_ == f_82480_ && v.f_82481_ == f_82481_;
    }
    @Override public int hashCode() { return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_); }
    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
