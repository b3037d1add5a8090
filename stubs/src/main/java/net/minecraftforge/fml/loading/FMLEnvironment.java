// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment
{
    /** Which side this process is; set by StandInLoader.load. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
