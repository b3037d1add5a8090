// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus so mods register their capability interfaces. */
public class RegisterCapabilitiesEvent extends Event
{
    public <T> void register(Class<T> type)
    {
        CapabilityManager.<T>get(type.getName()).setRegistered();
    }
}
