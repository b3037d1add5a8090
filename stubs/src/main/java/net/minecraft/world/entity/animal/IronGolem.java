// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** An iron golem. */
public class IronGolem extends PathfinderMob
{
    private boolean playerCreated;

    public IronGolem(EntityType<? extends IronGolem> type, Level level)
    {
        super(type, level);
    }

    /** setPlayerCreated(created) */
    public void m_28887_(boolean created)
    {
        this.playerCreated = created;
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128379_("PlayerCreated", playerCreated);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        playerCreated = tag.m_128471_("PlayerCreated");
    }
}
