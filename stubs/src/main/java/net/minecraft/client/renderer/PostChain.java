// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A post-processing effect, known by its file. */
public class PostChain
{
    private final ResourceLocation location;

    public PostChain(ResourceLocation location)
    {
        this.location = location;
    }
}
