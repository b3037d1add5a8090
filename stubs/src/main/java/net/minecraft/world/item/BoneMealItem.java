// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Bone meal. */
public class BoneMealItem extends Item
{
    public BoneMealItem(Item.Properties properties)
    {
        super(properties);
    }

    /**
     * applyBonemeal(stack, level, pos, player) (Forge): grows a bonemealable block and uses one item.
     * No block of the stand-in world can grow, so nothing happens and it answers false.
     */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, Player player)
    {
        return false;
    }
}
