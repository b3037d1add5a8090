// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The loading context of the mod being constructed; StandInLoader makes it current. */
public class ModLoadingContext
{
    private static ModLoadingContext current;

    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModLoadingContext(String modId)
    {
        this.modId = modId;
    }

    public static ModLoadingContext get()
    {
        if (current == null)
        {
            throw new IllegalStateException("No mod is being loaded");
        }
        return current;
    }

    /** Stand-in hook: makes a context current (StandInLoader). */
    public static void setCurrent(ModLoadingContext context)
    {
        current = context;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec)
    {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Stand-in hook: the configs registered so far. */
    public List<ModConfig> getConfigs()
    {
        return configs;
    }
}
