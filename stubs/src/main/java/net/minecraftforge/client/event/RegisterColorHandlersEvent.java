// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event
{
    /** Mod-bus event where mods give items their tint. */
    public static class Item extends RegisterColorHandlersEvent
    {
        /** Stand-in: the tint handler of each item. */
        public static final Map<ItemLike, ItemColor> COLORS = new HashMap<>();

        public void register(ItemColor itemColor, ItemLike... items)
        {
            for (ItemLike item : items) {
                COLORS.put(item, itemColor);
            }
        }
    }
}
