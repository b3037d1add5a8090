// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Posted when both anvil inputs are set; canceling leaves the output empty. */
public class AnvilUpdateEvent extends Event
{
    private final ItemStack left;
    private final ItemStack right;

    public AnvilUpdateEvent(ItemStack left, ItemStack right)
    {
        this.left = left;
        this.right = right;
    }

    public ItemStack getLeft()
    {
        return left;
    }

    public ItemStack getRight()
    {
        return right;
    }
}
