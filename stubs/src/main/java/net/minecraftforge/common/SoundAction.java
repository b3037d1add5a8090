// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common;

/** A named moment of a fluid's life that can play a sound (bucket fill, bucket empty ...). */
public final class SoundAction
{
    private final String name;

    private SoundAction(String name)
    {
        this.name = name;
    }

    public static SoundAction get(String name)
    {
        return new SoundAction(name);
    }

    @Override
    public String toString()
    {
        return "SoundAction[" + name + "]";
    }
}
