/*
 * Provides EventHandler instances for four events that spawn mobs from VoileEntities near players
 * through a shared spawn helper and EventUtil.groundNear. The three start handlers that spawn per
 * victim count their successes and call e.stop() when nothing appeared. L_EPREUVE instead picks
 * the highest-level victim, spawns three guardians around them, and marks them. Its end handler
 * then rewards only a player who is both marked and still passes the alive check. LA_PROCESSION
 * also uses tick to play a periodic sound to every player.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

/**
 * Les evenements du bestiaire — les entites prennent vie :
 * la veillee est tenue, le jardin pousse, et la procession s'avance.
 */
public final class BestiaryHandlers {

    /**
     * Private so that this class is only a holder for static handlers.
     */
    private BestiaryHandlers() {}

    /**
     * Returns null only when the entity type yields no instance. Otherwise it centres the mob on
     * the block (+0.5 on x and z), gives it a random yaw in [0, 360) and pitch 0, initialises it
     * as an EVENT spawn, and adds it to the level, in that order.
     */
    private static Mob spawn(ServerLevel level, EntityType<? extends Mob> type, BlockPos pos) {
        Mob mob = type.m_20615_(level);
        if (mob == null) return null;
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        level.m_7967_(mob);
        return mob;
    }

    /** LA VEILLEE : deux cierges pres de chaque joueur. */
    public static final EventHandler LA_VEILLEE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            var level = e.overworld();
            int lit = 0;
            for (var player : e.victims()) {
                for (int i = 0; i < 2; i++) {
                    // Each victim gets two independent tries, and each try asks groundNear for its
                    // own spot with 8 and 16.
                    var spot = EventUtil.groundNear(level, player.m_20183_(), 8, 16, e.random());
                    if (spawn(level, VoileEntities.CIERGE.get(), spot) != null) lit++;
                }
                // The message and sound go to every victim, even one whose two spawns both failed.
                EventUtil.say(player, "voile.event.la_veillee.lit", ChatFormatting.GOLD);
                player.m_6330_(SoundEvents.f_144096_, SoundSource.AMBIENT, 1.0F, 0.6F);
            }
            // Reached when there are no victims or every spawn failed; for example, with an empty
            // victims list the counter stays at 0 and the event ends at once.
            if (lit == 0) e.stop();
        }
    };

    /** LE JARDIN : deux ronces surgissent du sol pres de chaque joueur. */
    public static final EventHandler LE_JARDIN = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            var level = e.overworld();
            int grown = 0;
            for (var player : e.victims()) {
                for (int i = 0; i < 2; i++) {
                    // Same pattern as LA_VEILLEE, but groundNear receives 6 and 14.
                    var spot = EventUtil.groundNear(level, player.m_20183_(), 6, 14, e.random());
                    if (spawn(level, VoileEntities.RONCE.get(), spot) != null) grown++;
                }
                EventUtil.say(player, "voile.event.le_jardin.grown", ChatFormatting.DARK_GREEN);
            }
            if (grown == 0) e.stop();
        }
    };

    /** LA PROCESSION : un deuil s'avance vers chaque joueur ; un son retentit toutes les 120 ticks. */
    public static final EventHandler LA_PROCESSION = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            var level = e.overworld();
            int walking = 0;
            for (var player : e.victims()) {
                // Each victim gets a single try with 30 and 45.
                var spot = EventUtil.groundNear(level, player.m_20183_(), 30, 45, e.random());
                Mob deuil = spawn(level, VoileEntities.DEUIL.get(), spot);
                // When the spawn fails, the victim gets neither the target link nor the warning
                // message, and the counter is not incremented.
                if (deuil == null) continue;
                deuil.m_6710_(player);
                walking++;
                EventUtil.say(player, "voile.event.la_procession.coming", ChatFormatting.DARK_GRAY);
            }
            if (walking == 0) e.stop();
        }

        @Override
        public void tick(ActiveEvent e) {
            // Fires only when elapsed is a multiple of 120; for example, 240 plays the sound and
            // 241 does not.
            if (e.elapsed() % 120 != 0) return;
            // Uses e.players() rather than e.victims(), so the sound reaches every player of the
            // event and not only those a deuil was sent to.
            for (var player : e.players()) {
                player.m_6330_(SoundEvents.f_11700_, SoundSource.AMBIENT, 0.7F, 0.5F);
            }
        }
    };

    /**
     * L'EPREUVE : trois gardiens surgissent autour du joueur le plus
     * avance, qui est marque ; s'il est encore en vie a la fin, il est
     * recompense.
     */
    public static final EventHandler L_EPREUVE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            // May be null only when there is no victim, which ends the event before anything is
            // spawned or marked.
            var prey = highest(e);
            if (prey == null) {
                e.stop();
                return;
            }
            var level = e.overworld();
            // Each of the three spawns can fail on its own without affecting the others, and the
            // player is marked even if none succeeds.
            spawnAround(level, e, prey, VoileEntities.SUAIRE.get());
            spawnAround(level, e, prey, VoileEntities.AIGUILLE.get());
            spawnAround(level, e, prey, VoileEntities.DEUIL.get());
            e.mark(prey);
            prey.m_213846_(Component.m_237115_("voile.event.l_epreuve.marked")
                    .m_130940_(ChatFormatting.DARK_RED));
            prey.m_6330_(SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0F, 1.4F);
        }

        @Override
        public void end(ActiveEvent e) {
            // seul le joueur marque et encore en vie est recompense
            for (var player : e.players()) {
                // Both conditions are required: the player must be marked and must pass m_6084_.
                // An unmarked player, or a marked one failing that check, gets neither the reward
                // nor the message.
                if (!e.isMarked(player) || !player.m_6084_()) continue;
                EventUtil.reward(player, 400, 900);
                EventUtil.say(player, "voile.event.l_epreuve.survived",
                        ChatFormatting.GOLD);
            }
        }

        // The empty body stops any cleanup from running for this event.
        @Override
        public void cleanup(ActiveEvent e) {
            // les gardiens restent en place a la fin de l'evenement
        }

        // Spawns one mob of the given type at a groundNear spot, using 12 and 20 around the prey,
        // and passes the prey to m_6710_ only when the spawn succeeded.
        private void spawnAround(ServerLevel level, ActiveEvent e,
                                 ServerPlayer prey, EntityType<? extends Mob> type) {
            var spot = EventUtil.groundNear(level, prey.m_20183_(), 12, 20, e.random());
            Mob mob = spawn(level, type, spot);
            if (mob != null) mob.m_6710_(prey);
        }
    };

    /**
     * Starts from -1 so that even a victim at level 0, or one without progress data, can be
     * chosen. The strict comparison keeps the earliest player on ties; for example, levels 3, 5, 5
     * select the second victim. Returns null when there are no victims.
     */
    private static ServerPlayer highest(ActiveEvent e) {
        ServerPlayer best = null;
        int bestLevel = -1;
        for (var player : e.victims()) {
            IVoileProgress progress = EventUtil.progress(player);
            int level = progress == null ? 0 : progress.getLevel();
            if (level > bestLevel) {
                bestLevel = level;
                best = player;
            }
        }
        return best;
    }
}
