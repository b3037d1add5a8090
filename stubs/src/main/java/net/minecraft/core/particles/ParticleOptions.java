// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core.particles;

/** What a particle effect shows (a type, plus options for some types). */
public interface ParticleOptions
{
}
