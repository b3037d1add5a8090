// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The id of a tag (a named set of registry values) inside one registry. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location)
{
    /** create(registry, id) */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation id)
    {
        return new TagKey<>(registry, id);
    }
}
