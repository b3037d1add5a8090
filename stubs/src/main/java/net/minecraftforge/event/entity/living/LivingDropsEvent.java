// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

/** Posted with the item entities a death is about to drop; listeners may edit the collection; canceling drops nothing. */
public class LivingDropsEvent extends LivingEvent
{
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops)
    {
        super(entity);
        this.drops = drops;
    }

    public Collection<ItemEntity> getDrops()
    {
        return drops;
    }
}
