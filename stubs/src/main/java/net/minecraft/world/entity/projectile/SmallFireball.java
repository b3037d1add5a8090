// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A small fireball: flies along its direction, sets what it hits on fire and hurts it. */
public class SmallFireball extends Projectile
{
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level)
    {
        super(type, level);
    }

    public SmallFireball(Level level, LivingEntity shooter, double dx, double dy, double dz)
    {
        this(EntityType.f_20527_, level);
        m_5602_(shooter);
        m_7678_(shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 0.0) {
            m_20256_(new Vec3(dx / length, dy / length, dz / length));
        }
    }

    @Override
    protected void onHitEntity(Entity target)
    {
        if (!target.m_5825_()) {
            target.m_20254_(5);
            target.m_6469_(m_269291_().m_269104_(this, m_19749_()), 5.0F);
        }
    }
}
