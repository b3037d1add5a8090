// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

/** Whether a tooltip shows advanced details. */
public interface TooltipFlag
{
}
