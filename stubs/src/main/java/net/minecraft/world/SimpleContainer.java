// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed list of item slots; the stand-in keeps none (nothing reads them). */
public class SimpleContainer
{
    public SimpleContainer(ItemStack... items)
    {
    }
}
