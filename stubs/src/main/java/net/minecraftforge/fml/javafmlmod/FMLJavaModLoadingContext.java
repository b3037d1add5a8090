// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/** Gives the mod being constructed its own mod bus; StandInLoader makes it current. */
public class FMLJavaModLoadingContext
{
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus)
    {
        this.modEventBus = modEventBus;
    }

    public static FMLJavaModLoadingContext get()
    {
        if (current == null)
        {
            throw new IllegalStateException("No mod is being loaded");
        }
        return current;
    }

    /** Stand-in hook: makes a context current (StandInLoader). */
    public static void setCurrent(FMLJavaModLoadingContext context)
    {
        current = context;
    }

    public IEventBus getModEventBus()
    {
        return modEventBus;
    }
}
