package fr.veldelio.voile.technique;

import fr.veldelio.voile.progress.Technique;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Delayed casts in {@link TechniqueEffects.Mode#LINGER} mode: each pending cast counts down once per
 * server tick and fires when its delay runs out. Casts whose player is removed or dead are dropped.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class TechniqueLinger {

    /**
     * ticks is the delay still to run. The record is immutable, so each tick replaces an entry
     * with a decremented copy.
     */
    private record Pending(ServerPlayer player, Technique technique, float power, float range, int ticks) {}

    private static final List<Pending> QUEUE = new ArrayList<>();

    private TechniqueLinger() {}

    /** Casts the technique for the player after {@code delayTicks} ticks. */
    public static void schedule(ServerPlayer player, Technique technique, float power, float range, int delayTicks) {
        QUEUE.add(new Pending(player, technique, power, range, delayTicks));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each delay drops by exactly one per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (QUEUE.isEmpty()) return;

        // Surviving entries go into a separate list and are appended after the loop. Entries are
        // never re-added to QUEUE while it is being iterated.
        List<Pending> next = new ArrayList<>(QUEUE.size());
        for (Iterator<Pending> it = QUEUE.iterator(); it.hasNext(); ) {
            Pending p = it.next();
            it.remove();
            // A removed or dead player's cast is dropped without firing.
            if (p.player().m_213877_() || !p.player().m_6084_()) continue;
            // A delay of 3 fires on the third tick: 3, 2, 1, then fire. A delay of 1, 0 or a
            // negative value fires on the first tick.
            if (p.ticks() > 1) {
                next.add(new Pending(p.player(), p.technique(), p.power(), p.range(), p.ticks() - 1));
            } else {
                TechniqueEffects.cast(p.player(), p.player().m_284548_(), p.technique(), p.power(), p.range(), TechniqueEffects.Mode.LINGER);
            }
        }
        QUEUE.addAll(next);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        QUEUE.clear();
    }
}
