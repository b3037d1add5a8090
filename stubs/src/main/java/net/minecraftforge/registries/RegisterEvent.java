// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once per registry; DeferredRegisters fill that registry from it. */
public class RegisterEvent extends Event
{
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry)
    {
        this.registry = registry;
    }

    public ForgeRegistry<?> getForgeRegistry()
    {
        return registry;
    }
}
