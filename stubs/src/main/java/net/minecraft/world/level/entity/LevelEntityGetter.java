// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.entity;

/** The entities of a level. */
public interface LevelEntityGetter<T>
{
    /** getAll() */
    Iterable<T> m_142273_();
}
