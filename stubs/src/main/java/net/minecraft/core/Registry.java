// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core;

/** A registry of values of type T; used here only as the type of registry keys. */
public interface Registry<T>
{
}
