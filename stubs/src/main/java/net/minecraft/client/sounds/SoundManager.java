// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Keeps the sounds started and not stopped; nothing is heard. */
public class SoundManager
{
    private final List<SoundInstance> active = new ArrayList<>();

    /** play(sound) */
    public void m_120367_(SoundInstance sound)
    {
        active.add(sound);
    }

    /** stop(sound) */
    public void m_120399_(SoundInstance sound)
    {
        active.remove(sound);
    }

    /** isActive(sound) */
    public boolean m_120403_(SoundInstance sound)
    {
        return active.contains(sound);
    }
}
