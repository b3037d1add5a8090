// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core.particles;

/** A kind of particle, named by its id. */
public class ParticleType<T extends ParticleOptions>
{
    private final String name;

    public ParticleType(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
