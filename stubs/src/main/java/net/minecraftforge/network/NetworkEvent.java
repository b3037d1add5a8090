// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event
{
    /** What a packet handler gets: where the packet came from and a way to run work on the main thread. */
    public static class Context
    {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender)
        {
            this.sender = sender;
        }

        /** In process there is one thread: the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable)
        {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        /** The player who sent a client-to-server packet; null for server-to-client packets. */
        public ServerPlayer getSender()
        {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled)
        {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled()
        {
            return packetHandled;
        }
    }
}
