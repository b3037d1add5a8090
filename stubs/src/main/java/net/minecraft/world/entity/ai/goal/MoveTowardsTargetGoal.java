// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Walks toward the target while it is within a distance. */
public class MoveTowardsTargetGoal extends Goal
{
    private final PathfinderMob mob;
    private final double speedModifier;
    private final float within;
    private LivingEntity target;

    public MoveTowardsTargetGoal(PathfinderMob mob, double speedModifier, float within)
    {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.within = within;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        target = mob.m_5448_();
        return target != null && mob.m_20280_(target) <= within * within;
    }

    @Override
    public boolean m_8045_()
    {
        return !mob.m_21573_().m_26571_() && target.m_6084_() && mob.m_20280_(target) < within * within;
    }

    @Override
    public void m_8056_()
    {
        mob.m_21573_().m_5624_(target, speedModifier);
    }

    @Override
    public void m_8041_()
    {
        target = null;
    }
}
