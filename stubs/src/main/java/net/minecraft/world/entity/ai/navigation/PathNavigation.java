// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Walks a mob to a target point. There is no path finding in the stand-in: the mob heads straight
 * for the point through its move control until it is close.
 */
public class PathNavigation
{
    protected final Mob mob;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speedModifier;
    private boolean moving;
    private boolean canFloat;

    public PathNavigation(Mob mob, Level level)
    {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speedModifier) */
    public boolean m_26519_(double x, double y, double z, double speedModifier)
    {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speedModifier;
        this.moving = true;
        return true;
    }

    /** moveTo(entity, speedModifier) */
    public boolean m_5624_(Entity entity, double speedModifier)
    {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speedModifier);
    }

    /** setSpeedModifier(speedModifier) */
    public void m_26517_(double speedModifier)
    {
        this.speedModifier = speedModifier;
    }

    /** setCanFloat(canFloat) */
    public void m_7008_(boolean canFloat)
    {
        this.canFloat = canFloat;
    }

    /** isDone() */
    public boolean m_26571_()
    {
        return !moving;
    }

    /** stop() */
    public void m_26573_()
    {
        this.moving = false;
    }

    /** Whether the mob counts as arrived, given its offset to the target. */
    protected boolean arrived(double dx, double dy, double dz)
    {
        double reach = Math.max(0.5, mob.m_20205_() / 2.0);
        return dx * dx + dz * dz < reach * reach && Math.abs(dy) < 1.5;
    }

    /** Stand-in (tick): steers the mob one step toward the target. */
    public void tick()
    {
        if (!moving) {
            return;
        }
        if (arrived(targetX - mob.m_20185_(), targetY - mob.m_20186_(), targetZ - mob.m_20189_())) {
            moving = false;
            return;
        }
        mob.m_21566_().m_6849_(targetX, targetY, targetZ, speedModifier);
    }
}
