// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, named by its id. */
public class SoundEvent
{
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location)
    {
        this.location = location;
    }

    /** createVariableRangeEvent(id) */
    public static SoundEvent m_262824_(ResourceLocation id)
    {
        return new SoundEvent(id);
    }

    /** getLocation() */
    public ResourceLocation m_11660_()
    {
        return location;
    }

    @Override
    public String toString()
    {
        return location.toString();
    }
}
