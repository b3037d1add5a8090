// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.network;

public enum NetworkDirection
{
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
