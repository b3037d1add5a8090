// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar on the server: the set of players who see it, and whether it shows. */
public class ServerBossEvent extends BossEvent
{
    /** Stand-in: the bars that have viewers, in the order they were first shown (the host sends them to each client). */
    private static final Set<ServerBossEvent> SHOWN = new LinkedHashSet<>();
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
        SHOWN.add(this);
    }

    /** removePlayer(player) */
    public void m_6539_(ServerPlayer player)
    {
        players.remove(player);
        if (players.isEmpty()) {
            SHOWN.remove(this);
        }
    }

    /** removeAllPlayers() */
    public void m_7706_()
    {
        players.clear();
        SHOWN.remove(this);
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

    /** Stand-in: the names of the visible bars a player sees, as its client's boss overlay lists them. */
    public static List<Component> shownTo(ServerPlayer player)
    {
        List<Component> names = new ArrayList<>();
        for (ServerBossEvent bar : SHOWN) {
            if (bar.visible && bar.players.contains(player)) {
                names.add(bar.name);
            }
        }
        return names;
    }
}
