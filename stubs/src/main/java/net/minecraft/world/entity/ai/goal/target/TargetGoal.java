// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** A goal that picks the mob's target; it keeps it while alive and within follow range. */
public abstract class TargetGoal extends Goal
{
    protected final Mob mob;

    public TargetGoal(Mob mob, boolean mustSee)
    {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    /** getFollowDistance() */
    protected double m_7623_()
    {
        return mob.m_21133_(Attributes.f_22277_);
    }

    @Override
    public boolean m_8045_()
    {
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_() || !mob.m_6779_(target)) {
            return false;
        }
        double range = m_7623_();
        return mob.m_20280_(target) <= range * range;
    }

    @Override
    public void m_8041_()
    {
        mob.m_6710_(null);
    }

    /** canAttack(target, conditions) */
    protected boolean m_26150_(LivingEntity target, TargetingConditions conditions)
    {
        return target != null && conditions.m_26885_(mob, target);
    }
}
