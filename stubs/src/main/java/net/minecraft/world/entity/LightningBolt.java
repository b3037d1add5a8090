// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A lightning strike: unless only visual, it hurts and burns what stands near it, then vanishes. */
public class LightningBolt extends Entity
{
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level)
    {
        super(type, level);
        f_19794_ = true;
    }

    /** moveTo(x, y, z) */
    public void m_6027_(double x, double y, double z)
    {
        m_6034_(x, y, z);
    }

    /** setVisualOnly(visualOnly) */
    public void m_20874_(boolean visualOnly)
    {
        this.visualOnly = visualOnly;
    }

    /** setCause(player) */
    public void m_20879_(ServerPlayer cause)
    {
        this.cause = cause;
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        if (f_19797_ == 1 && !visualOnly) {
            for (Entity e : m_9236_().m_6443_(Entity.class, m_20191_().m_82400_(3.0), e -> e.m_6084_())) {
                e.m_20254_(8);
                e.m_6469_(m_269291_().m_269548_(), 5.0F);
            }
        }
        if (f_19797_ >= 2) {
            m_146870_();
        }
    }
}
