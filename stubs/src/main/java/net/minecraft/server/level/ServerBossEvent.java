// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar on the server: the set of players who see it, and whether it shows. */
public class ServerBossEvent extends BossEvent
{
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay)
    {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** addPlayer(player) */
    public void m_6543_(ServerPlayer player)
    {
        players.add(player);
    }

    /** removePlayer(player) */
    public void m_6539_(ServerPlayer player)
    {
        players.remove(player);
    }

    /** removeAllPlayers() */
    public void m_7706_()
    {
        players.clear();
    }

    /** getPlayers() */
    public Collection<ServerPlayer> m_8324_()
    {
        return Collections.unmodifiableSet(players);
    }

    /** setVisible(visible) */
    public void m_8321_(boolean visible)
    {
        this.visible = visible;
    }
}
