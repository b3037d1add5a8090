// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection. The stand-in has no wire: sent vanilla packets are recorded in order. */
public class ServerGamePacketListenerImpl
{
    /** Stand-in: the vanilla packets sent to this player, so a run can read them. */
    public final List<Packet<?>> sent = new ArrayList<>();
    /**
     * Stand-in: mod packets sent to this player before its client joined (Minecraft.joinWorld), as
     * encoded; the client reads them when it joins, then this is null. A real client is connected
     * before the login events fire.
     */
    public List<Runnable> pending = new ArrayList<>();
    private final ServerPlayer player;

    /** Stand-in: the connection of player. */
    public ServerGamePacketListenerImpl(ServerPlayer player)
    {
        this.player = player;
    }

    /** send(packet) */
    public void m_9829_(Packet<?> packet)
    {
        sent.add(packet);
    }
}
