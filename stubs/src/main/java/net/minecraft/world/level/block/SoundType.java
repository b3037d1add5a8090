// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block;

/** The sounds of a block, as volume and pitch (the stand-in plays no sound). */
public class SoundType
{
    /** AMETHYST */
    public static final SoundType f_154654_ = new SoundType(1.0F, 1.0F);
    /** NETHERRACK */
    public static final SoundType f_56718_ = new SoundType(1.0F, 1.0F);
    /** SAND */
    public static final SoundType f_56746_ = new SoundType(1.0F, 1.0F);

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch)
    {
        this.volume = volume;
        this.pitch = pitch;
    }
}
