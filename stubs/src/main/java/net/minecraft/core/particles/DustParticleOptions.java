// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust: an RGB colour (0..1 each) and a size. */
public class DustParticleOptions implements ParticleOptions
{
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale)
    {
        this.color = new Vector3f(color);
        this.scale = scale;
    }

    @Override
    public String toString()
    {
        return "dust " + color.x + " " + color.y + " " + color.z + " " + scale;
    }
}
