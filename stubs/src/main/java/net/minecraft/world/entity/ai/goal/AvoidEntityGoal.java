// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Runs away from the nearest entity of a class within a distance; faster when it is close. */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal
{
    private final PathfinderMob mob;
    private final Class<T> avoidClass;
    private final Predicate<LivingEntity> avoidPredicate;
    private final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    private final Predicate<LivingEntity> predicateOnAvoidEntity;
    private T toAvoid;
    private double fleeX;
    private double fleeZ;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate, float maxDist,
            double walkSpeedModifier, double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity)
    {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.avoidPredicate = avoidPredicate;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.predicateOnAvoidEntity = predicateOnAvoidEntity;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        toAvoid = null;
        double best = maxDist * maxDist;
        for (T e : mob.m_9236_().m_6443_(avoidClass, mob.m_20191_().m_82377_(maxDist, 3.0, maxDist),
                e -> e != mob && e.m_6084_() && e.m_142066_() && avoidPredicate.test(e) && predicateOnAvoidEntity.test(e))) {
            double distance = mob.m_20280_(e);
            if (distance <= best) {
                best = distance;
                toAvoid = e;
            }
        }
        if (toAvoid == null) {
            return false;
        }
        double dx = mob.m_20185_() - toAvoid.m_20185_();
        double dz = mob.m_20189_() - toAvoid.m_20189_();
        double length = Math.max(1.0E-3, Math.sqrt(dx * dx + dz * dz));
        // Vanilla picks a random reachable spot up to 16 blocks away and does not start without a
        // path; this aims 10 blocks straight away at the mob's own height, unchecked.
        fleeX = mob.m_20185_() + dx / length * 10.0;
        fleeZ = mob.m_20189_() + dz / length * 10.0;
        return true;
    }

    @Override
    public boolean m_8045_()
    {
        return !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_()
    {
        mob.m_21573_().m_26519_(fleeX, mob.m_20186_(), fleeZ, walkSpeedModifier);
    }

    @Override
    public void m_8041_()
    {
        toAvoid = null;
    }

    @Override
    public void m_8037_()
    {
        mob.m_21573_().m_26517_(mob.m_20280_(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
