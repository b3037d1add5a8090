package fr.veldelio.voile.worldevent;

import fr.veldelio.voile.VoileConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/**
 * One instance of an event, live in the world.
 *
 * <p>Carries its countdown, a shared {@code state} tag for anything event-specific,
 * the players it has marked and an optional boss bar.
 */
public class ActiveEvent {

    private final VoileEvent type;
    private final MinecraftServer server;
    private final CompoundTag state = new CompoundTag();
    private final Set<UUID> marked = new HashSet<>();
    private int remaining;
    private final int total;
    /** An optional point the event centres on. */
    private BlockPos anchor;

    private ServerBossEvent bar;

    ActiveEvent(VoileEvent type, MinecraftServer server) {
        this.type = type;
        this.server = server;
        // total is at least 1, so elapsed() and the bar fraction never divide by zero. remaining
        // keeps the raw duration, so a duration of 0 starts already finished, with elapsed() = 1.
        this.total = Math.max(1, type.duration());
        this.remaining = type.duration();
    }

    public VoileEvent type() {
        return type;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel overworld() {
        return server.m_129783_();
    }

    public CompoundTag state() {
        return state;
    }

    public int remaining() {
        return remaining;
    }

    public int total() {
        return total;
    }

    /** Ticks spent since the event started. */
    public int elapsed() {
        return total - remaining;
    }

    public boolean finished() {
        return remaining <= 0;
    }

    /** Random source for event mechanics. */
    public Random random() {
        // ThreadLocalRandom cannot be seeded, so outcomes cannot be replayed from a seed. It is
        // fetched on each call rather than stored across threads.
        return ThreadLocalRandom.current();
    }

    /** Everyone online except spectators. */
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (var p : server.m_6846_().m_11314_())
            if (!p.m_5833_()) out.add(p);
        return out;
    }

    /** Everyone it may happen to - players in creative are left out. */
    public List<ServerPlayer> victims() {
        List<ServerPlayer> out = new ArrayList<>();
        for (var p : players()) if (!p.m_7500_()) out.add(p);
        return out;
    }

    public ServerPlayer randomPlayer() {
        var all = players();
        // Null when no non-spectator is online; callers must check for it.
        return all.isEmpty() ? null : all.get(random().nextInt(all.size()));
    }

    /** Players an event has singled out. */
    public Set<UUID> marked() {
        // This is the live set, not a copy: changes made through it mark or unmark players.
        return marked;
    }

    public boolean isMarked(ServerPlayer player) {
        return marked.contains(player.m_20148_());
    }

    public void mark(ServerPlayer player) {
        marked.add(player.m_20148_());
    }

    public BlockPos anchor() {
        return anchor;
    }

    /** Set by an event that fights or gathers around one point. */
    public void setAnchor(BlockPos pos) {
        this.anchor = pos;
    }

    /* ---- Boss bar ---- */

    void openBar() {
        /* Only timed events get a bar, and only when the config allows it. */
        if (!type.timed() || !VoileConfig.CFG.eventBossBar.get()) return;
        bar = new ServerBossEvent(type.displayName(),
                type.category().barColor(), BossEvent.BossBarOverlay.PROGRESS);
        bar.m_142711_(1f);
        for (var p : server.m_6846_().m_11314_()) bar.m_6543_(p);
    }

    void tickBar() {
        if (bar == null) return;
        // Example: 300 of 1200 ticks left shows 0.25. The clamp keeps a negative starting duration
        // from giving a negative fraction.
        bar.m_142711_(Math.max(0f, remaining / (float) total));
        // Pick up players who joined mid-event.
        for (var p : server.m_6846_().m_11314_())
            if (!bar.m_8324_().contains(p)) bar.m_6543_(p);
    }

    void closeBar() {
        if (bar != null) {
            // Removes every viewer before the reference is dropped; a second call does nothing.
            bar.m_7706_();
            bar = null;
        }
    }

    /**
     * Renames the bar while it is running.
     *
     * <p>Silently a no-op when there is no bar.
     */
    public void setBarName(Component name) {
        if (bar != null) bar.m_6456_(name);
    }

    void decrement() {
        // Floors at zero, so finished() stays true once it is reached.
        if (remaining > 0) remaining--;
    }

    /** Ends the event now. */
    public void stop() {
        // Only zeroes the countdown; it neither closes the bar nor calls a handler.
        remaining = 0;
    }
}
