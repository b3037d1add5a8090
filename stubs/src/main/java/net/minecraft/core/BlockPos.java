// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** An immutable block position. */
public class BlockPos
{
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** containing(x, y, z): the block holding that point. */
    public static BlockPos m_274561_(double x, double y, double z)
    {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** containing(position) */
    public static BlockPos m_274446_(Vec3 v)
    {
        return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** getX() */
    public int m_123341_()
    {
        return x;
    }

    /** getY() */
    public int m_123342_()
    {
        return y;
    }

    /** getZ() */
    public int m_123343_()
    {
        return z;
    }

    /** offset(dx, dy, dz) */
    public BlockPos m_7918_(int dx, int dy, int dz)
    {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    /** relative(direction) */
    public BlockPos m_121945_(Direction d)
    {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    /** above() */
    public BlockPos m_7494_()
    {
        return m_7918_(0, 1, 0);
    }

    /** above(n) */
    public BlockPos m_6630_(int n)
    {
        return m_7918_(0, n, 0);
    }

    /** below() */
    public BlockPos m_7495_()
    {
        return m_7918_(0, -1, 0);
    }

    /** below(n) */
    public BlockPos m_6625_(int n)
    {
        return m_7918_(0, -n, 0);
    }

    /** east() */
    public BlockPos m_122029_()
    {
        return m_7918_(1, 0, 0);
    }

    /** immutable() */
    public BlockPos m_7949_()
    {
        return this;
    }

    /** distSqr(other): squared distance between the two positions. */
    public double m_123331_(BlockPos other)
    {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distToCenterSqr(x, y, z): squared distance from the block's centre to the point. */
    public double m_203198_(double px, double py, double pz)
    {
        double dx = x + 0.5 - px;
        double dy = y + 0.5 - py;
        double dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** asLong(): x in 26 bits, z in 26 bits, y in 12 bits. */
    public long m_121878_()
    {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode()
    {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString()
    {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
