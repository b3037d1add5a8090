// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** An armour stand (a living entity without AI). */
public class ArmorStand extends LivingEntity
{
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level)
    {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z)
    {
        this(EntityType.f_20529_, level);
        m_6034_(x, y, z);
    }
}
