// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Looks registered values up by id. */
public interface HolderLookup<T>
{
    /** Stand-in: the value registered under id, if any (the real class answers with holders). */
    Optional<T> lookup(ResourceLocation id);
}
