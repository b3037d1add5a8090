package fr.veldelio.voile.worldevent;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.VoileMod;
import fr.veldelio.voile.network.PacketEventBoard;
import fr.veldelio.voile.network.PacketEventCard;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.weather.WeatherManager;
import fr.veldelio.voile.world.VoileData;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Orchestrateur des evenements du monde. Pioche a intervalle regulier un
 * evenement au hasard pondere sous conditions, gere cooldowns, plafond
 * d'evenements simultanes, anime les evenements durables et synchronise leur
 * etat vers les clients.
 * */
@Mod.EventBusSubscriber(modid = "voile")
public final class EventManager {

    /**
     * Timed events in progress, in start order. Eligibility, find and isActive all read this list.
     */
    private static final List<ActiveEvent> ACTIVE = new ArrayList<>();
    /**
     * Remaining cooldown ticks per event type. A type is present only while its count is above
     * zero.
     */
    private static final Map<VoileEvent, Integer> COOLDOWN = new EnumMap<>(VoileEvent.class);
    private static int nextDraw;
    private static boolean paused;

    /** Plus haut anneau du monde, mis en cache pendant quelques ticks. */
    private static final long RING_CACHE_TICKS = 200L;
    /**
     * -1 means no cached value, so maxRing recomputes.
     */
    private static int cachedRing = -1;
    private static long ringUntil;

    private EventManager() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Static fields outlive a server in the same process, so each is reset here. The first
        // draw waits a full interval.
        ACTIVE.clear();
        COOLDOWN.clear();
        WeatherManager.reset();
        paused = false;
        cachedRing = -1;
        ringUntil = 0L;
        nextDraw = interval();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Running events are aborted through cleanup, not end.
        stopAll(event.getServer());
        WeatherManager.reset();
    }

    /** La meteo actuelle est resynchronisee a la connexion. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp)
            WeatherManager.syncTo(sp);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null)
            return;

        // la meteo tourne toujours, evenement ou non
        WeatherManager.tick(server);
        // Active events, cooldowns and the board keep running while drawing is paused or disabled,
        // so cooldowns still expire during a pause.
        tickActive();
        tickCooldowns();
        board(server);

        // la pioche d'evenements ne tourne que si les evenements sont actives
        if (paused || !(Boolean) VoileConfig.CFG.eventsEnabled.get()
            || server.m_6846_().m_11309_() == 0)
            return;

        // The countdown only moves while drawing is allowed. A pause or an empty server freezes it
        // instead of letting a draw fire as soon as drawing resumes.
        if (--nextDraw <= 0) {
            nextDraw = interval();
            draw(server);
        }
    }

    /** Anime chaque evenement durable et le retire quand il s'acheve. */
    private static void tickActive() {
        // Iterates a copy, so handlers may start or stop events and the removal below cannot break
        // the loop.
        Iterator<ActiveEvent> it = new ArrayList<>(ACTIVE).iterator();
        while (it.hasNext()) {
            ActiveEvent a = it.next();
            EventHandler handler = EventHandlers.of(a.type());
            try {
                handler.tick(a);
            } catch (Exception e) {
                VoileMod.LOG.error("L'evenement {} a leve une exception en tick", a.type().id(), e);
                // A throwing handler is stopped so it does not throw again every tick.
                a.stop();
            }
            a.decrement();
            a.tickBar();
            // Retire de la liste avant finish : la fin et l'etat envoye aux clients ne le voient
            // plus actif.
            if (a.finished()) {
                ACTIVE.remove(a);
                finish(a, handler);
            }
        }
    }

    /**
     * Conclut un evenement : appelle {@link EventHandler#end}, ferme sa barre et
     * rend ou resynchronise la meteo. Appele quand son compte a rebours tombe a zero.
     * */
    private static void finish(ActiveEvent a, EventHandler handler) {
        finish(a, handler, false);
    }

    /** Variante : {@code abort} pour un arret force, via {@link EventHandler#cleanup}. */
    private static void finish(ActiveEvent a, EventHandler handler, boolean abort) {
        // The bar closing and weather handling below run even if end or cleanup throws.
        try {
            if (abort) handler.cleanup(a);
            else handler.end(a);
        } catch (Exception e) {
            VoileMod.LOG.error("L'evenement {} a leve une exception en fin", a.type().id(), e);
        }
        a.closeBar();
        // si CET evenement pilote la meteo, on la rend au cycle normal ;
        // sinon on resynchronise l'etat reel du client
        boolean endsWeather = a.type().weather().active() && WeatherManager.is(a.type().weather());
        if (endsWeather) WeatherManager.clear(a.server());
        else WeatherManager.syncAll(a.server());
    }

    /**
     * A chaque seconde, synchronise l'etat des evenements actifs vers les clients.
     * */
    private static void board(MinecraftServer server) {
        // This runs once every 20 ticks, and nothing is sent while no event is active.
        if (server.m_129921_() % 20 != 0)
            return;
        if (ACTIVE.isEmpty())
            return;
        PacketEventBoard packet = PacketEventBoard.snapshot();
        VoileNetwork.toAll(server, packet);
    }

    /** Decremente les cooldowns et libere les evenements termines. */
    private static void tickCooldowns() {
        // A value of 1 becomes 0 and is removed on this tick, so a cooldown of N blocks a type for
        // N ticks.
        COOLDOWN.entrySet().removeIf(e -> {
            int v = e.getValue() - 1;
            e.setValue(v);
            return v <= 0;
        });
    }

    /** Pioche ponderee parmi les evenements eligibles. */
    private static void draw(MinecraftServer server) {
        List<VoileEvent> eligible = eligible(server);
        if (eligible.isEmpty())
            return;
        // The roll is in [0, total), and subtracting weights in order picks each type with chance
        // weight/total. With weights 3 and 1, rolls 0 to 2 pick the first and 3 picks the second.
        int total = 0;
        for (VoileEvent e : eligible) total += e.weight();
        int roll = server.m_129783_().f_46441_.m_188503_(total);
        for (VoileEvent e : eligible) {
            roll -= e.weight();
            if (roll < 0) {
                start(server, e);
                return;
            }
        }
    }

    /** Evenements eligibles (anneau, joueurs, cooldown, liste noire, deja actif). */
    private static List<VoileEvent> eligible(MinecraftServer server) {
        List<VoileEvent> result = new ArrayList<>();
        // The concurrency cap empties the list before any per-type check.
        if (ACTIVE.size() >= (Integer) VoileConfig.CFG.eventMaxConcurrent.get())
            return result;
        int maxRing = maxRing(server);
        int players = vulnerable(server);
        List<? extends String> blacklist = (List) VoileConfig.CFG.eventBlacklist.get();
        for (VoileEvent type : VoileEvent.values()) {
            if (type.minRing() > maxRing)
                continue;
            if (type.minPlayers() > players)
                continue;
            if (COOLDOWN.containsKey(type))
                continue;
            if (blacklist.contains(type.id()))
                continue;
            // Only timed events stay in ACTIVE, so this excludes a running timed event of the same
            // type.
            if (isActive(type))
                continue;
            result.add(type);
        }
        return result;
    }

    /** Joueurs vulnerables (ni spectateurs ni en creatif). */
    private static int vulnerable(MinecraftServer server) {
        int count = 0;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_5833_() || p.m_7500_())
                continue;
            count++;
        }
        return count;
    }

    /**
     * Plus haut anneau parmi les chunks connus de {@link VoileData}. Mis en
     * cache {@link #RING_CACHE_TICKS} ticks.
     * */
    public static int maxRing(MinecraftServer server) {
        // Recomputed at most once per 200 ticks of game time. The result is 0 when no chunk is
        // known.
        long now = server.m_129783_().m_46467_();
        if (cachedRing >= 0 && now < ringUntil)
            return cachedRing;
        VoileData data = VoileData.get(server);
        int max = 0;
        for (long packed : data.packed())
            max = Math.max(max, data.ring(new ChunkPos(packed)));
        cachedRing = max;
        ringUntil = now + RING_CACHE_TICKS;
        return max;
    }

    /**
     * Demarre un evenement : meteo si besoin, le range dans la liste active s'il
     * est durable, puis {@link EventHandler#start}.
     * */
    public static ActiveEvent start(MinecraftServer server, VoileEvent type) {
        // Weather and the announcement both happen before the handler starts. If start throws, the
        // event gets no cooldown and is not kept, though weather and card have already gone out.
        ActiveEvent active = new ActiveEvent(type, server);

        // meteo de l'evenement, pour la duree de l'evenement
        if (type.weather().active())
            WeatherManager
                .set(server, type.weather(), Math.max(1, type.duration()));

        announce(server, type);

        EventHandler handler = EventHandlers.of(type);
        // Events that are not timed end at once and never enter ACTIVE, so find returns null for
        // them. Un evenement durable est range, barre ouverte, avant que son gestionnaire parte,
        // et en est retire si le depart echoue.
        if (type.timed()) {
            active.openBar();
            ACTIVE.add(active);
        }
        try {
            handler.start(active);
        } catch (Exception e) {
            VoileMod.LOG.error("L'evenement {} a leve une exception au depart", type.id(), e);
            ACTIVE.remove(active);
            active.closeBar();
            return active;
        }

        // The cooldown applies only after a successful start.
        COOLDOWN.put(type, (Integer) VoileConfig.CFG.eventCooldown.get());
        if (type.timed()) {
            // la meteo est synchronisee aux joueurs en ligne
            WeatherManager.syncAll(server);
        } else {
            try {
                handler.end(active);
            } catch (Exception e) {
                VoileMod.LOG.error("L'evenement {} a leve une exception en fin", type.id(), e);
            }
        }
        return active;
    }

    /** Proclame un evenement a tous via un paquet de carte. */
    private static void announce(MinecraftServer server, VoileEvent type) {
        VoileNetwork.toAll(server, new PacketEventCard(type));
    }

    /**
     * Returns the live list, so changes made through it affect what is ticked.
     */
    public static List<ActiveEvent> active() {
        return ACTIVE;
    }

    public static boolean isActive(VoileEvent type) {
        for (ActiveEvent a : ACTIVE) if (a.type() == type)
            return true;
        return false;
    }

    public static ActiveEvent find(VoileEvent type) {
        for (ActiveEvent a : ACTIVE) if (a.type() == type)
            return a;
        return null;
    }

    public static void stopAll(MinecraftServer server) {
        // Every running event is cleaned up, then the weather is cleared in all cases. La liste
        // est videe avant : le nettoyage ne les voit plus actifs.
        List<ActiveEvent> ending = new ArrayList<>(ACTIVE);
        ACTIVE.clear();
        for (ActiveEvent a : ending)
            finish(a, EventHandlers.of(a.type()), true);
        WeatherManager.clear(server);
    }

    /** Vrai si la pioche d'evenements est en pause. */
    public static boolean paused() {
        return paused;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    /**
     * Compte a rebours avant la prochaine pioche.
     * */
    public static int ticksToNextDraw() {
        return nextDraw;
    }

    private static int interval() {
        return (Integer) VoileConfig.CFG.eventInterval.get();
    }
}
