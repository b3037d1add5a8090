// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge
{
    /** The Forge bus: game events (ticks, entities, players, server lifecycle). */
    public static final IEventBus EVENT_BUS = new EventBus();
}
