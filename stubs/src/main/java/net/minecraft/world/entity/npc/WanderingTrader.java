// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The wandering trader: it leaves once its despawn delay runs out. */
public class WanderingTrader extends AbstractVillager
{
    private int despawnDelay;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level)
    {
        super(type, level);
    }

    /** setDespawnDelay(ticks) */
    public void m_35891_(int ticks)
    {
        this.despawnDelay = ticks;
    }

    @Override
    public void m_8107_()
    {
        super.m_8107_();
        if (!m_9236_().f_46443_ && despawnDelay > 0 && --despawnDelay == 0) {
            m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128405_("DespawnDelay", despawnDelay);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        despawnDelay = tag.m_128451_("DespawnDelay");
    }
}
