// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

/** Every tenth tick or so, targets the nearest entity of a class within follow range. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal
{
    private final Class<T> targetType;
    private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee)
    {
        super(mob, mustSee);
        this.targetType = targetType;
    }

    @Override
    public boolean m_8036_()
    {
        if (mob.m_217043_().m_188503_(10) != 0) {
            return false;
        }
        double range = m_7623_();
        TargetingConditions conditions = TargetingConditions.f_26872_.m_26883_(range);
        AABB box = mob.m_20191_().m_82377_(range, 4.0, range);
        target = null;
        double best = Double.MAX_VALUE;
        for (T candidate : mob.m_9236_().m_6443_(targetType, box, e -> conditions.m_26885_(mob, e))) {
            double distance = mob.m_20280_(candidate);
            if (distance < best) {
                best = distance;
                target = candidate;
            }
        }
        return target != null;
    }

    @Override
    public void m_8056_()
    {
        mob.m_6710_(target);
    }
}
