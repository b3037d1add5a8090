// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks to where it wants to go. */
public abstract class PathfinderMob extends Mob
{
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level)
    {
        super(type, level);
    }
}
