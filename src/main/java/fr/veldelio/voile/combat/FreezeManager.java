package fr.veldelio.voile.combat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fige des entités vivantes en place : l'IA des mobs est coupée et la vitesse remise à zéro
 * chaque tick, puis l'entité est <b>dégelée</b> comme elle était avant (le {@code NoAI}
 * préexistant est conservé).
 *
 * <p>Si l'entité meurt ou est retirée, le gel est levé.</p>
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class FreezeManager {

    private FreezeManager() {}

    private static final class Entry {
        int ticks;
        final boolean hadNoAi;
        Entry(int ticks, boolean hadNoAi) {
            this.ticks = ticks;
            this.hadNoAi = hadNoAi;
        }
    }

    /**
     * Entries are keyed by the entity object itself and are dropped only once dead, removed,
     * expired, or at server stop.
     */
    private static final Map<LivingEntity, Entry> FROZEN = new HashMap<>();

    /** Marqueur sauvegardé avec un mob dont l'IA a été coupée par le gel. */
    private static final String FROZEN_TAG = "voile_frozen";

    /** Fige {@code target} {@code ticks} ticks (prolonge la durée si déjà gelé). */
    public static void freeze(LivingEntity target, int ticks) {
        // Client-side calls and non-positive durations do nothing.
        if (ticks <= 0 || target.m_9236_().f_46443_) return;
        Entry existing = FROZEN.get(target);
        if (existing != null) {
            // A second freeze keeps the longer of the two durations; durations are not added
            // together.
            existing.ticks = Math.max(existing.ticks, ticks);
            return;
        }
        // The existing NoAI state must be read before it is forced on, otherwise thawing could not
        // restore it.
        boolean hadNoAi = target instanceof Mob mob && mob.m_21525_();
        if (target instanceof Mob mob) {
            mob.m_21557_(true);
            if (!hadNoAi) mob.getPersistentData().m_128379_(FROZEN_TAG, true);
        }
        FROZEN.put(target, new Entry(ticks, hadNoAi));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs once per server tick, at the end phase.
        if (event.phase != TickEvent.Phase.END || FROZEN.isEmpty()) return;
        Iterator<Map.Entry<LivingEntity, Entry>> it = FROZEN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Entry> e = it.next();
            LivingEntity entity = e.getKey();
            Entry entry = e.getValue();
            // Dead or removed entities are thawed and dropped without consuming a tick.
            if (!entity.m_6084_() || entity.m_213877_()) {
                // mort ou retirée ⇒ on libère.
                thaw(entity, entry);
                it.remove();
                continue;
            }
            // Vitesse remise à zéro et renvoyée au client chaque tick.
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19864_ = true;
            // A freeze of n ticks zeroes velocity n times, then thaws on the n-th tick.
            if (--entry.ticks <= 0) {
                thaw(entity, entry);
                it.remove();
            }
        }
    }

    private static void thaw(LivingEntity entity, Entry entry) {
        // On restaure juste l'état d'IA préexistant.
        if (entity instanceof Mob mob && !entry.hadNoAi) restoreAi(mob);
    }

    /** Rend son IA au mob et ôte le marqueur du gel. */
    private static void restoreAi(Mob mob) {
        mob.m_21557_(false);
        mob.getPersistentData().m_128473_(FROZEN_TAG);
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Un mob rechargé encore marqué (déchargé pendant le gel) retrouve son IA.
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof Mob mob && !FROZEN.containsKey(mob)
                && mob.getPersistentData().m_128471_(FROZEN_TAG)) {
            restoreAi(mob);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Every entity still frozen is restored before the map is emptied.
        FROZEN.forEach(FreezeManager::thaw);
        FROZEN.clear();
    }
}
