// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.phys;

/** What a ray or a look hit, and where. */
public abstract class HitResult
{
    protected final Vec3 location;

    protected HitResult(Vec3 location)
    {
        this.location = location;
    }

    /** getLocation() */
    public Vec3 m_82450_()
    {
        return location;
    }

    /** getType() */
    public abstract Type m_6662_();

    public enum Type
    {
        MISS,
        BLOCK,
        ENTITY
    }
}
