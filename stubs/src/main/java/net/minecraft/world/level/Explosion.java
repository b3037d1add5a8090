// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An explosion that happened in a level (Level.explode does the damage). */
public class Explosion
{
    private final Entity source;
    private final Vec3 position;
    private final float radius;

    public Explosion(Entity source, Vec3 position, float radius)
    {
        this.source = source;
        this.position = position;
        this.radius = radius;
    }

    /** getDirectSourceEntity() */
    public Entity m_252906_()
    {
        return source;
    }
}
