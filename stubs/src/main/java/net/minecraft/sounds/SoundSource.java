// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.sounds;

/** Sound categories (each has its own volume slider). */
public enum SoundSource
{
    MASTER,
    MUSIC,
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT
}
