// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.player;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 36 main (0-8 the hotbar), 4 armour, 1 offhand. */
public class Inventory
{
    private static final int MAIN = 36;
    private static final int ARMOR = 4;

    private final Player player;
    private final ItemStack[] slots = new ItemStack[MAIN + ARMOR + 1];
    int selected;

    public Inventory(Player player)
    {
        this.player = player;
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
    }

    /** getContainerSize() */
    public int m_6643_()
    {
        return slots.length;
    }

    /** getItem(slot) */
    public ItemStack m_8020_(int slot)
    {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_;
    }

    /** setItem(slot, stack) */
    public void m_6836_(int slot, ItemStack stack)
    {
        slots[slot] = stack;
    }

    /** Slot index of an armour piece (0 feet .. 3 head). */
    static int armorSlot(int index)
    {
        return MAIN + index;
    }

    /** Slot index of the offhand. */
    static int offhandSlot()
    {
        return MAIN + ARMOR;
    }

    /** add(stack): merges into matching stacks, then the first free main slot; true once all of it is in. */
    public boolean m_36054_(ItemStack stack)
    {
        if (stack.m_41619_()) {
            return false;
        }
        for (int i = 0; i < MAIN && !stack.m_41619_(); i++) {
            ItemStack held = slots[i];
            if (!held.m_41619_() && held.m_41720_() == stack.m_41720_()
                    && Objects.equals(held.m_41783_(), stack.m_41783_()) && held.m_41613_() < held.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
                held.m_41764_(held.m_41613_() + moved);
                stack.m_41764_(stack.m_41613_() - moved);
            }
        }
        for (int i = 0; i < MAIN && !stack.m_41619_(); i++) {
            if (slots[i].m_41619_()) {
                slots[i] = stack.m_41777_();
                stack.m_41764_(0);
            }
        }
        return stack.m_41619_();
    }

    /** placeItemBackInInventory(stack): adds it, and drops what does not fit. */
    public void m_150079_(ItemStack stack)
    {
        if (!m_36054_(stack) && !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    /** Stand-in (save) */
    public CompoundTag save()
    {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].m_41619_()) {
                tag.m_128365_(Integer.toString(i), slots[i].m_41739_(new CompoundTag()));
            }
        }
        return tag;
    }

    /** Stand-in (load) */
    public void load(CompoundTag tag)
    {
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
        for (String key : tag.m_128431_()) {
            int i = Integer.parseInt(key);
            if (i >= 0 && i < slots.length) {
                slots[i] = ItemStack.m_41712_(tag.m_128469_(key));
            }
        }
    }
}
