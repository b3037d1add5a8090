// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

/** The client player's connection to a world. */
public abstract class ClientPlayerNetworkEvent extends Event
{
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(LocalPlayer player)
    {
        this.player = player;
    }

    /** Posted when the client player leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent
    {
        public LoggingOut(LocalPlayer player)
        {
            super(player);
        }
    }
}
