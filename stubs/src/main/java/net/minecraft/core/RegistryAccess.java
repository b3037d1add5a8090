// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core;

/** Access to the dynamic registries (the stand-in keeps none; recipes take it as a parameter). */
public interface RegistryAccess
{
}
