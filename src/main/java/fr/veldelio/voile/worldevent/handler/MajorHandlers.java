/*
 * Defines the major world events as static anonymous EventHandler constants, each hooking start,
 * tick, cleanup or end on the ActiveEvent it receives. Timed handlers test elapsed or remaining
 * ticks with a modulus to act at set intervals, and the final blow of the cursed night happens in
 * end. Judgment and fossilisation use the event's mark set to remember chosen players between
 * hooks or for the length of the event. Boss strength follows EventManager.maxRing, and
 * defeated-boss and safe-spawn data come from VoileData; progress changes are always followed by a
 * PacketSyncProgress to the player.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.combat.FreezeManager;
import fr.veldelio.voile.entity.CurseSpawns;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.boss.BossAltars;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventManager;
import fr.veldelio.voile.worldevent.EventUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The <b>major</b> events: they summon Curse bosses, force fights or
 * rewrite the rules for everyone.
 */
public final class MajorHandlers {

    /**
     * Private constructor, since only the static handler constants are used.
     */
    private MajorHandlers() {
    }

    // =======================================================================
    // The Veil rips — curse waves around every victim
    // =======================================================================

    /**
     * Rips the Veil: every 60 ticks, three strengthened curses spawn near
     * each victim.
     */
    public static final EventHandler LE_VOILE_SE_DECHIRE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            // Broadcasts the opening message through the server's player list, then plays a sound
            // to each event player.
            e.server().m_6846_().m_240416_(
                    Component.m_237115_("voile.event.le_voile_se_dechire.open")
                            .m_130940_(ChatFormatting.DARK_RED), false);
            for (ServerPlayer p : e.players()) {
                p.m_6330_(SoundEvents.f_11860_, SoundSource.AMBIENT, 1.0f, 0.6f);
            }
        }

        @Override
        public void tick(ActiveEvent e) {
            // One wave every 60 ticks; with two victims each wave adds 6 curses.
            if (e.elapsed() % 60 != 0) {
                return;
            }
            ServerLevel level = e.overworld();
            // The ring is read once per wave and shared by all spawns in it.
            int ring = EventManager.maxRing(e.server());
            for (ServerPlayer p : e.victims()) {
                for (int i = 0; i < 3; i++) {
                    BlockPos pos = EventUtil.groundNear(level, p.m_20183_(), 12, 30, e.random());
                    // The type is drawn with the level's random source, not the event's.
                    EntityType<?> type = CurseSpawns.pickFor(ring, level.m_213780_());
                    Mob curse = (Mob) type.m_20615_(level);
                    // A type that fails to create an entity only skips that one spawn.
                    if (curse == null) {
                        continue;
                    }
                    curse.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
                    curse.m_6518_(level, level.m_6436_(pos),
                            MobSpawnType.EVENT, null, null);
                    // Base health becomes 1.5 times the current maximum and is then filled: 20
                    // becomes 30.
                    curse.m_21051_(Attributes.f_22276_).m_22100_(curse.m_21233_() * 1.5);
                    curse.m_21153_(curse.m_21233_());
                    level.m_7967_(curse);
                }
            }
        }

        @Override
        public void end(ActiveEvent e) {
            // Closing broadcast, sent in end.
            e.server().m_6846_().m_240416_(
                    Component.m_237115_("voile.event.le_voile_se_dechire.close")
                            .m_130940_(ChatFormatting.DARK_RED), false);
        }
    };

    // =======================================================================
    // Cursed night — a countdown, then the night boss comes whether
    // you're ready or not
    // =======================================================================

    /**
     * Forces midnight, counts down the last ten seconds, then summons the
     * night boss in front of a random player.
     */
    public static final EventHandler NUIT_MAUDITE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            // Jump straight to midnight of the current day, keeping the day count.
            EventUtil.midnight(e.overworld(), 0L);
            e.server().m_6846_().m_240416_(
                    Component.m_237115_("voile.event.nuit_maudite.warning")
                            .m_130940_(ChatFormatting.DARK_RED), false);
        }

        @Override
        public void tick(ActiveEvent e) {
            // Remaining ticks are turned into seconds; the count shows only on whole-second ticks
            // with 1 to 10 seconds left, that is at remaining 200, 180, down to 20.
            int sec = e.remaining() / 20;
            if (e.remaining() % 20 == 0 && sec <= 10 && sec > 0) {
                for (ServerPlayer p : e.players()) {
                    EventUtil.say(p, "voile.event.nuit_maudite.count", ChatFormatting.RED, sec);
                    p.m_6330_(SoundEvents.f_12208_.m_203334_(), SoundSource.AMBIENT, 1.0f, 0.5f);
                }
            }
        }

        // Empty override: cleanup does nothing for this event.
        @Override
        public void cleanup(ActiveEvent e) {
        }

        @Override
        public void end(ActiveEvent e) {
            // With no player left the boss is not summoned.
            ServerPlayer bait = e.randomPlayer();
            if (bait == null) {
                return;
            }
            // The spot is the player's position plus the horizontal look direction times 9, cut to
            // whole blocks: facing straight along X gives 9 blocks ahead, and a diagonal gives 6
            // on each axis (0.707 times 9 is 6.36).
            BossAltars.summon(e.overworld(), BossAltars.nightBoss(EventManager.maxRing(e.server())),
                    bait.m_20183_().m_7918_(
                            (int) (bait.m_20154_().f_82479_ * 9), 0, (int) (bait.m_20154_().f_82481_ * 9)),
                    bait);
        }
    };

    // =======================================================================
    // Boss adaptation — a slain boss returns augmented
    // =======================================================================

    /**
     * Brings back the first already-slain boss with +40 % health,
     * remembering the technique that slew it.
     */
    public static final EventHandler ADAPTATION = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            VoileData data = VoileData.get(e.server());
            String pick = null;
            EntityType<? extends Mob> type = null;
            // Checked in this fixed order, and the loop breaks on the first defeated boss, so if
            // only the second and fourth are defeated the second returns.
            for (String boss : new String[]{"aveugle", "collectionneur", "pleureuse_mere", "gardien_du_seuil"}) {
                if (!data.isBossDefeated(boss)) {
                    continue;
                }
                pick = boss;
                type = switch (boss) {
                    case "aveugle" -> VoileEntities.AVEUGLE.get();
                    case "collectionneur" -> VoileEntities.COLLECTIONNEUR.get();
                    case "pleureuse_mere" -> VoileEntities.PLEUREUSE_MERE.get();
                    // The default branch covers gardien_du_seuil, the last name in the array.
                    default -> VoileEntities.GARDIEN.get();
                };
                break;
            }
            // If no boss has been defeated, nothing can return and the event stops.
            if (type == null) {
                e.stop();
                return;
            }
            ServerPlayer anchor = e.randomPlayer();
            if (anchor == null) {
                e.stop();
                return;
            }
            Mob boss = BossAltars.summon(e.overworld(), type,
                    anchor.m_20183_().m_7918_(
                            (int) (anchor.m_20154_().f_82479_ * 9), 0, (int) (anchor.m_20154_().f_82481_ * 9)),
                    anchor);
            // A failed summon leaves the event running with nothing spawned.
            if (boss == null) {
                return;
            }
            AttributeInstance health = boss.m_21051_(Attributes.f_22276_);
            if (health != null) {
                // Uses the base value, so 300 becomes 420, and then heals to the new maximum; both
                // happen only if the attribute exists.
                health.m_22100_(health.m_22115_() * 1.4);
                boss.m_21153_(boss.m_21233_());
            }
            // Remember the technique that slew it.
            String saw = data.slayerTechnique(pick);
            if (!saw.isEmpty()) {
                // Stored in the boss's persistent data under VoileAdapted for other code to read;
                // an empty technique stores nothing.
                boss.getPersistentData().m_128359_("VoileAdapted", saw);
            }
            // The boss name key is built from the picked name, for example voile.boss.aveugle.
            e.server().m_6846_().m_240416_(
                    Component.m_237110_("voile.event.adaptation.returns",
                            Component.m_237115_("voile.boss." + pick))
                            .m_130940_(ChatFormatting.DARK_RED), false);
        }
    };

    // =======================================================================
    // The Void watches — everyone gets pulled back to the sanctuary
    // =======================================================================

    /**
     * Sends every player back to the safe spawn and grants the XP needed
     * for their next level.
     */
    public static final EventHandler LE_VIDE_REGARDE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerLevel level = e.overworld();
            // The safe spot is resolved once and shared by every player.
            BlockPos safe = VoileData.get(e.server()).safeSpawn(level);
            for (ServerPlayer p : e.players()) {
                // Particles mark the spot each player leaves, since they are spawned before the
                // teleport.
                level.m_8767_(ParticleTypes.f_123789_,
                        p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 60, 0.5, 1.0, 0.5, 0.1);
                p.m_8999_(level, safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5,
                        p.m_146908_(), p.m_146909_());
                p.m_6330_(SoundEvents.f_12287_, SoundSource.AMBIENT, 0.6f, 0.5f);
                IVoileProgress prog = EventUtil.progress(p);
                if (prog != null) {
                    // Grants the gap between the next-level threshold and current XP: needing 500
                    // with 320 held grants 180.
                    Leveling.grant(p, Leveling.xpForNext(prog.getLevel()) - prog.getXp());
                    VoileNetwork.toPlayer(p, new PacketSyncProgress(prog));
                }
            }
            e.server().m_6846_().m_240416_(
                    Component.m_237115_("voile.event.le_vide_regarde.done")
                            .m_130940_(ChatFormatting.DARK_PURPLE), false);
        }
    };

    // =======================================================================
    // Judgment — survive at one health for a legendary card
    // =======================================================================

    /**
     * Drops every victim to 1 health; marked victims still alive at the end
     * are granted a random legendary card.
     */
    public static final EventHandler JUGEMENT = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            // Only victims are set to 1 health and marked; other players are untouched.
            for (ServerPlayer p : e.victims()) {
                p.m_21153_(1.0F);
                e.mark(p);
                p.m_213846_(Component.m_237115_("voile.event.jugement.begin")
                        .m_130940_(ChatFormatting.DARK_RED));
            }
        }

        @Override
        public void cleanup(ActiveEvent e) {
        }

        @Override
        public void end(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                // Only players marked at start and still alive are rewarded, so anyone who joined
                // later or died is skipped.
                if (!e.isMarked(p) || !p.m_6084_()) {
                    continue;
                }
                IVoileProgress prog = EventUtil.progress(p);
                if (prog == null) {
                    continue;
                }
                // Each survivor draws separately, so two survivors can win the same card.
                Card won = legendary(e);
                prog.addCard(won);
                VoileNetwork.toPlayer(p, new PacketSyncProgress(prog));
                p.m_213846_(Component.m_237110_("voile.event.jugement.survived",
                        Component.m_237115_(won.nameKey())).m_130940_(ChatFormatting.GOLD));
                p.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 1f, 0.8f);
            }
        }

        private Card legendary(ActiveEvent e) {
            List<Card> pool = new ArrayList<>();
            for (Card c : Card.values()) {
                if (c.rarity() == Card.Rarity.LEGENDAIRE) {
                    pool.add(c);
                }
            }
            // A uniform pick over every card of LEGENDAIRE rarity.
            return pool.get(e.random().nextInt(pool.size()));
        }
    };

    // =======================================================================
    // Mass paralysis — one random player moves free
    // =======================================================================

    /** Freezes everyone for the duration except one marked player. */
    public static final EventHandler FOSSILISATION = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            List<ServerPlayer> all = e.players();
            // With no players there is nobody to spare, so the event stops.
            if (all.isEmpty()) {
                e.stop();
                return;
            }
            // The spared player is chosen uniformly and marked for the event's life.
            ServerPlayer free = all.get(e.random().nextInt(all.size()));
            e.mark(free);
            for (ServerPlayer p : all) {
                if (p == free) {
                    EventUtil.say(p, "voile.event.fossilisation.free", ChatFormatting.GOLD);
                    continue;
                }
                // Each other player is frozen for the full duration of the event type, so the
                // freeze is set once and not renewed by later ticks.
                FreezeManager.freeze(p, e.type().duration());
                EventUtil.say(p, "voile.event.fossilisation.frozen", ChatFormatting.GRAY);
            }
        }
    };
}
