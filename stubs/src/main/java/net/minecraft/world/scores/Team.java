// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.scores;

/** A scoreboard team. The stand-in has no scoreboard, so no entity is ever on a team. */
public abstract class Team
{
}
