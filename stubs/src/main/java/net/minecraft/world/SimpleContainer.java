// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A fixed list of item slots. */
public class SimpleContainer
{
    private final ItemStack[] items;

    public SimpleContainer(ItemStack... items)
    {
        this.items = Arrays.copyOf(items, items.length);
    }

    /** getContainerSize() */
    public int m_6643_()
    {
        return items.length;
    }

    /** getItem(slot) */
    public ItemStack m_8020_(int slot)
    {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    /** setItem(slot, stack) */
    public void m_6836_(int slot, ItemStack stack)
    {
        items[slot] = stack;
    }
}
