// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** Tint of an item's layer. */
@FunctionalInterface
public interface ItemColor
{
    /** getColor(stack, tintIndex) */
    int m_92671_(ItemStack stack, int tintIndex);
}
