// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** An immutable 3D vector of doubles. */
public class Vec3
{
    /** ZERO */
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0);

    /** x */
    public final double f_82479_;
    /** y */
    public final double f_82480_;
    /** z */
    public final double f_82481_;

    public Vec3(double x, double y, double z)
    {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    /** atCenterOf(pos) */
    public static Vec3 m_82512_(BlockPos pos)
    {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    /** add(x, y, z) */
    public Vec3 m_82520_(double x, double y, double z)
    {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    /** add(v) */
    public Vec3 m_82549_(Vec3 v)
    {
        return m_82520_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** subtract(v) */
    public Vec3 m_82546_(Vec3 v)
    {
        return m_82520_(-v.f_82479_, -v.f_82480_, -v.f_82481_);
    }

    /** scale(factor) */
    public Vec3 m_82490_(double factor)
    {
        return new Vec3(f_82479_ * factor, f_82480_ * factor, f_82481_ * factor);
    }

    /** normalize(): the zero vector when too short. */
    public Vec3 m_82541_()
    {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
    }

    /** dot(v) */
    public double m_82526_(Vec3 v)
    {
        return f_82479_ * v.f_82479_ + f_82480_ * v.f_82480_ + f_82481_ * v.f_82481_;
    }

    /** cross(v) */
    public Vec3 m_82537_(Vec3 v)
    {
        return new Vec3(f_82480_ * v.f_82481_ - f_82481_ * v.f_82480_,
                f_82481_ * v.f_82479_ - f_82479_ * v.f_82481_,
                f_82479_ * v.f_82480_ - f_82480_ * v.f_82479_);
    }

    /** length() */
    public double m_82553_()
    {
        return Math.sqrt(m_82556_());
    }

    /** lengthSqr() */
    public double m_82556_()
    {
        return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_;
    }

    /** horizontalDistance() */
    public double m_165924_()
    {
        return Math.sqrt(m_165925_());
    }

    /** horizontalDistanceSqr() */
    public double m_165925_()
    {
        return f_82479_ * f_82479_ + f_82481_ * f_82481_;
    }

    /** distanceTo(v) */
    public double m_82554_(Vec3 v)
    {
        return Math.sqrt(m_82557_(v));
    }

    /** distanceToSqr(v) */
    public double m_82557_(Vec3 v)
    {
        return m_82531_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** distanceToSqr(x, y, z) */
    public double m_82531_(double x, double y, double z)
    {
        double dx = x - f_82479_;
        double dy = y - f_82480_;
        double dz = z - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** yRot(angle): rotation about the Y axis, in radians. */
    public Vec3 m_82524_(float angle)
    {
        // Math.cos and Math.sin give exact double values here. Minecraft's Vec3.yRot instead takes
        // a float cosine and sine from Mth's lookup table, so rotated vectors in this stub can
        // differ from the game's in their low digits.
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(f_82479_ * cos + f_82481_ * sin, f_82480_, f_82481_ * cos - f_82479_ * sin);
    }

    /** lerp(to, delta) */
    public Vec3 m_165921_(Vec3 to, double delta)
    {
        return new Vec3(f_82479_ + (to.f_82479_ - f_82479_) * delta,
                f_82480_ + (to.f_82480_ - f_82480_) * delta,
                f_82481_ + (to.f_82481_ - f_82481_) * delta);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0
                && Double.compare(v.f_82480_, f_82480_) == 0 && Double.compare(v.f_82481_, f_82481_) == 0;
    }

    @Override
    public int hashCode()
    {
        return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_);
    }

    @Override
    public String toString()
    {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
