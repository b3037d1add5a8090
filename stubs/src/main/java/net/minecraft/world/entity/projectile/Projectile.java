// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A flying entity with an owner. Each tick it moves by its motion; the first living entity (not
 * its owner) on the way is hit, and a solid block stops it.
 */
public abstract class Projectile extends Entity
{
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level)
    {
        super(type, level);
        f_19794_ = true;
    }

    /** getOwner() */
    public Entity m_19749_()
    {
        return owner;
    }

    /** setOwner(owner) */
    public void m_5602_(Entity owner)
    {
        this.owner = owner;
    }

    /** onHitEntity: what the projectile does to the entity it hits. */
    protected void onHitEntity(Entity target)
    {
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        Vec3 from = m_20182_();
        Vec3 motion = m_20184_();
        Vec3 to = new Vec3(from.f_82479_ + motion.f_82479_, from.f_82480_ + motion.f_82480_, from.f_82481_ + motion.f_82481_);
        AABB sweep = m_20191_().m_82369_(motion).m_82400_(1.0);
        var hit = ProjectileUtil.m_37304_(m_9236_(), this, from, to, sweep,
                e -> e instanceof LivingEntity && e != owner && e.m_6084_());
        if (hit != null) {
            onHitEntity(hit.m_82443_());
            m_146870_();
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (!m_9236_().m_8055_(m_20183_()).m_60795_() || f_19797_ > 200) {
            m_146870_();
        }
    }
}
