// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.protocol;

/** A vanilla packet for a listener of type T (the stand-in delivers none over a wire). */
public interface Packet<T>
{
}
