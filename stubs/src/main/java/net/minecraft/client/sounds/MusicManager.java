// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.sounds;

/** Vanilla background music; the stand-in plays none. */
public class MusicManager
{
    /** stopPlaying() */
    public void m_120186_()
    {
    }
}
