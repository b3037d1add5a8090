// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Posted at the START and END of each tick. */
public class TickEvent extends Event
{
    public final Phase phase;

    public TickEvent(Phase phase)
    {
        this.phase = phase;
    }

    public enum Phase
    {
        START,
        END
    }

    public static class ServerTickEvent extends TickEvent
    {
        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, MinecraftServer server)
        {
            super(phase);
            this.server = server;
        }

        public MinecraftServer getServer()
        {
            return server;
        }
    }

    public static class PlayerTickEvent extends TickEvent
    {
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player)
        {
            super(phase);
            this.player = player;
        }
    }

    /** Posted by the client loop (Minecraft.runTick). */
    public static class ClientTickEvent extends TickEvent
    {
        public ClientTickEvent(Phase phase)
        {
            super(phase);
        }
    }
}
