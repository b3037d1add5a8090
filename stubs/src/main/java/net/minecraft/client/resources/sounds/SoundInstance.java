// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

/** A sound to play. */
public interface SoundInstance
{
    /** createUnseededRandom() */
    static RandomSource m_235150_()
    {
        return RandomSource.m_216327_();
    }

    enum Attenuation
    {
        NONE
    }
}
