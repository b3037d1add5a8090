// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class DistExecutor
{
    /** Runs the supplied code only on the given dist; the supplier is not even called elsewhere. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun)
    {
        if (FMLEnvironment.dist == dist)
        {
            toRun.get().run();
        }
    }
}
