// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests against entity boxes. */
public final class ProjectileUtil
{
    private ProjectileUtil()
    {
    }

    /** getEntityHitResult(shooter, from, to, box, filter, maxDistanceSqr): the nearest entity the segment enters. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter,
            double maxDistanceSqr)
    {
        EntityHitResult best = null;
        double bestDistance = maxDistanceSqr;
        for (Entity e : shooter.m_9236_().m_6443_(Entity.class, box, c -> c != shooter && filter.test(c))) {
            AABB bounds = e.m_20191_().m_82400_(0.3);
            Optional<Vec3> at = bounds.m_82390_(from) ? Optional.of(from) : bounds.m_82371_(from, to);
            if (at.isPresent()) {
                double distance = from.m_82557_(at.get());
                if (distance < bestDistance || bestDistance == 0.0) {
                    best = new EntityHitResult(e, at.get());
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    /** getEntityHitResult(level, projectile, from, to, box, filter): the nearest entity the segment crosses. */
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter)
    {
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity e : level.m_6443_(Entity.class, box, c -> c != projectile && filter.test(c))) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent()) {
                double distance = from.m_82557_(at.get());
                if (distance < bestDistance) {
                    best = new EntityHitResult(e, at.get());
                    bestDistance = distance;
                }
            }
        }
        return best;
    }
}
