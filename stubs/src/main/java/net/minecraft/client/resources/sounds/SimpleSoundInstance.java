// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound with fixed volume, pitch and position; a plain holder. */
public class SimpleSoundInstance implements SoundInstance
{
    private final SoundSource source;
    private final float volume;
    private final float pitch;
    private final boolean looping;

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
            RandomSource random, boolean looping, int delay, SoundInstance.Attenuation attenuation,
            double x, double y, double z, boolean relative)
    {
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.looping = looping;
    }

    /** forUI(sound, pitch) */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch)
    {
        return m_119755_(sound, pitch, 0.25f);
    }

    /** forUI(sound, pitch, volume) */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume)
    {
        return new SimpleSoundInstance(sound.m_11660_(), SoundSource.MASTER, volume, pitch,
                SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
    }
}
