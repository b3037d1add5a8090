// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.util;

/** A line of text ready to draw. */
public interface FormattedCharSequence
{
}
