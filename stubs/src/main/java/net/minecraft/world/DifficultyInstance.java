// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world;

/** How hard the game is at a place and time (a plain number here). */
public class DifficultyInstance
{
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty)
    {
        this.effectiveDifficulty = effectiveDifficulty;
    }

}
