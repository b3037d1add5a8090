// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.chunk;

/** A loaded chunk. The stand-in keeps blocks by position in the level, so it holds nothing itself. */
public class LevelChunk
{
}
