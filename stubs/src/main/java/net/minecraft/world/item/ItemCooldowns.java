// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** A player's item cooldowns, counted in its ticks. */
public class ItemCooldowns
{
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    /** addCooldown(item, ticks) */
    public void m_41524_(Item item, int ticks)
    {
        endTicks.put(item, tickCount + ticks);
    }

    /** Stand-in: isOnCooldown(item), read by the host before it dispatches Item.use. */
    public boolean isOnCooldown(Item item)
    {
        return endTicks.containsKey(item);
    }

    /** Stand-in: tick(), called by Player.tick: time passes and ended cooldowns go. */
    public void tick()
    {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
