// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

/** A lingering cloud: a radius that changes each tick, for a duration. */
public class AreaEffectCloud extends Entity
{
    private float radius = 3.0F;
    private float radiusPerTick;
    private int duration = 600;
    private ParticleOptions particle;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level)
    {
        super(type, level);
        f_19794_ = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z)
    {
        this(EntityType.f_20476_, level);
        m_6034_(x, y, z);
    }

    /** setRadius(radius) */
    public void m_19712_(float radius)
    {
        this.radius = radius;
    }

    /** getRadius() */
    public float m_19743_()
    {
        return radius;
    }

    /** setDuration(ticks) */
    public void m_19734_(int duration)
    {
        this.duration = duration;
    }

    /** setRadiusPerTick(delta) */
    public void m_19738_(float delta)
    {
        this.radiusPerTick = delta;
    }

    /** setParticle(particle) */
    public void m_19724_(ParticleOptions particle)
    {
        this.particle = particle;
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        radius += radiusPerTick;
        if (f_19797_ >= duration || radius < 0.5F) {
            m_146870_();
        }
    }
}
