// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A wolf, tameable by a player. */
public class Wolf extends PathfinderMob
{
    private UUID owner;

    public Wolf(EntityType<? extends Wolf> type, Level level)
    {
        super(type, level);
    }

    /** tame(player) */
    public void m_21828_(Player player)
    {
        this.owner = player.m_20148_();
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
