// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** Names a baked model layer. */
public class ModelLayerLocation
{
    private final ResourceLocation model;
    private final String layer;

    public ModelLayerLocation(ResourceLocation model, String layer)
    {
        this.model = model;
        this.layer = layer;
    }

    @Override
    public String toString()
    {
        return model + "#" + layer;
    }
}
