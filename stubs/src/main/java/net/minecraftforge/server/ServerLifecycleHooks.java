// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks
{
    private static volatile MinecraftServer currentServer;

    /** The running server, or null when none is running. */
    public static MinecraftServer getCurrentServer()
    {
        return currentServer;
    }

    /** Stand-in hook: MinecraftServer sets itself when it starts and null when it has stopped. */
    public static void setCurrentServer(MinecraftServer server)
    {
        currentServer = server;
    }
}
