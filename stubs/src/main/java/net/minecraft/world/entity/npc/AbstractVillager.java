// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A mob that trades: it holds a list of offers. */
public abstract class AbstractVillager extends PathfinderMob
{
    private MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level)
    {
        super(type, level);
    }

    /** getOffers() */
    public MerchantOffers m_6616_()
    {
        if (offers == null) {
            offers = new MerchantOffers();
        }
        return offers;
    }
}
