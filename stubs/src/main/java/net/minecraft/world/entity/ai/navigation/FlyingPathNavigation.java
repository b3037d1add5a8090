// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Navigation of a flying mob: the target height counts too. */
public class FlyingPathNavigation extends PathNavigation
{
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public FlyingPathNavigation(Mob mob, Level level)
    {
        super(mob, level);
    }

    /** setCanOpenDoors(canOpenDoors) */
    public void m_26440_(boolean canOpenDoors)
    {
        this.canOpenDoors = canOpenDoors;
    }

    /** setCanPassDoors(canPassDoors) */
    public void m_26443_(boolean canPassDoors)
    {
        this.canPassDoors = canPassDoors;
    }

    @Override
    protected boolean arrived(double dx, double dy, double dz)
    {
        double reach = Math.max(0.5, mob.m_20205_() / 2.0);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }
}
