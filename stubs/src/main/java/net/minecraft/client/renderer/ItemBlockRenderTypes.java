// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.material.Fluid;

/** The render layer chosen for each fluid. */
public class ItemBlockRenderTypes
{
    private static final Map<Fluid, RenderType> FLUID_LAYERS = new HashMap<>();

    public static void setRenderLayer(Fluid fluid, RenderType type)
    {
        FLUID_LAYERS.put(fluid, type);
    }
}
