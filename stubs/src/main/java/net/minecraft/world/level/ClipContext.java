// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray for Level.clip: from, to, and what stops it. */
public class ClipContext
{
    final Vec3 from;
    final Vec3 to;
    final Block block;
    final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity)
    {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    /** Which blocks stop the ray. */
    public enum Block
    {
        /** Blocks with a collision shape. */
        COLLIDER
    }

    /** Which fluids stop the ray. */
    public enum Fluid
    {
        NONE
    }
}
