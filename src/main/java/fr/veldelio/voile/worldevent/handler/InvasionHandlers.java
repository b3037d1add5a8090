/*
 * Supplies seven EventHandler constants for invasion-style world events, each an anonymous class
 * overriding start, tick and/or end on the ActiveEvent it is given. The handlers spawn creatures
 * in the overworld near event players or victims, using EventUtil for ground spots and messages
 * and EventManager.maxRing to choose creatures. State that must outlive a single call sits in the
 * event's state tag (a spawn counter, the tracker or copy UUID) or in its anchor, so that end and
 * tick can find what start created. The private spawn helper places, sets up and adds a mob in one
 * step, and highestLevel picks the hunt's prey.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.entity.CurseSpawns;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.curse.Cocon;
import fr.veldelio.voile.entity.curse.Doppelganger;
import fr.veldelio.voile.entity.curse.Nuee;
import fr.veldelio.voile.entity.curse.Traqueur;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.DeathLog;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventManager;
import fr.veldelio.voile.worldevent.EventUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Invasion events: cursed horde, tracker hunt, cocoon nest, risen dead, marching cortege,
 * doppelganger, parasite swarm. */
public final class InvasionHandlers {

    private InvasionHandlers() {}

    /** Maree maudite: every 40 ticks, cursed creatures picked by the highest ring spawn around each
     * victim, up to 30 in total. */
    public static final EventHandler MAREE_MAUDITE = new EventHandler() {
        @Override
        public void tick(ActiveEvent e) {
            // Acts only on every 40th elapsed tick, and the Spawned counter in the event state
            // carries the 30-creature cap across these pulses, so once it reaches 30 every later
            // call returns at once.
            if (e.elapsed() % 40 != 0) return;
            int spawned = e.state().m_128451_("Spawned");
            if (spawned >= 30) return;
            ServerLevel level = e.overworld();
            int ring = EventManager.maxRing(e.server());
            for (ServerPlayer p : e.victims()) {
                // At most two attempts per victim per pulse, and the cap check stops the loop
                // mid-way: with 28 already spawned and three victims, the first victim gets two
                // and the others none. A failed spawn does not count.
                for (int i = 0; i < 2 && spawned < 30; i++) {
                    BlockPos pos = EventUtil.groundNear(level, p.m_20183_(), 10, 24, e.random());
                    var type = CurseSpawns.pickFor(ring, level.m_213780_());
                    if (spawn(level, type, pos) != null) spawned++;
                }
            }
            // Written back each pulse; without it the count would restart from the stored value
            // every time and the cap would never be reached.
            e.state().m_128405_("Spawned", spawned);
        }
    };

    /** La chasse: a tracker hunts the highest-level victim; marked players are rewarded if it is
     * still alive when the event ends. */
    public static final EventHandler LA_CHASSE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            // No victims means no prey, so the event is stopped rather than started with nothing
            // to chase.
            ServerPlayer prey = highestLevel(e);
            if (prey == null) { e.stop(); return; }
            ServerLevel level = e.overworld();
            Traqueur tracker = VoileEntities.TRAQUEUR.get().m_20615_(level);
            // If the entity cannot be created, the event keeps running with no tracker and no
            // marked player; end then finds no Traqueur key and does nothing.
            if (tracker == null) return;
            BlockPos pos = EventUtil.groundNear(level, prey.m_20183_(), 24, 40, e.random());
            tracker.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
            tracker.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            tracker.setPrey(prey);
            // The lifetime is set to the event's duration so the tracker lasts as long as the
            // event.
            tracker.setLifetime(e.type().duration());
            level.m_7967_(tracker);
            e.mark(prey);
            // The tracker's UUID is stored so that end can find the same entity again.
            e.state().m_128362_("Traqueur", tracker.m_20148_());
            EventUtil.say(prey, "voile.event.la_chasse.marked", ChatFormatting.DARK_RED);
        }

        @Override
        public void end(ActiveEvent e) {
            if (!e.state().m_128403_("Traqueur")) return;
            // Looked up by UUID in the overworld; if it is dead, removed or not found, no one is
            // rewarded.
            Entity ent = e.overworld().m_8791_(e.state().m_128342_("Traqueur"));
            if (ent instanceof Traqueur t && t.m_6084_()) {
                // Survived: it retreats and the marked players are rewarded.
                t.setLifetime(1);
                // Only players still in the event's player list who were marked at start get the
                // reward.
                for (ServerPlayer p : e.players()) {
                    if (e.isMarked(p)) EventUtil.reward(p, 120, 400);
                }
            }
        }
    };

    /** Le nid: three cocoons appear near a random player. */
    public static final EventHandler LE_NID = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerPlayer anchor = e.randomPlayer();
            if (anchor == null) { e.stop(); return; }
            ServerLevel level = e.overworld();
            int ring = EventManager.maxRing(e.server());
            // Three separate ground spots 20 to 45 blocks from the anchor; a failed creation skips
            // that one cocoon only.
            for (int i = 0; i < 3; i++) {
                BlockPos pos = EventUtil.groundNear(level, anchor.m_20183_(), 20, 45, e.random());
                Cocon cocon = VoileEntities.COCON.get().m_20615_(level);
                if (cocon == null) continue;
                cocon.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
                cocon.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
                cocon.setTimer(e.type().duration());
                // Brood grade is 3 when the highest ring is 6 or more, otherwise 4: ring 7 gives
                // 3, ring 2 gives 4.
                cocon.setBroodGrade(ring >= 6 ? 3 : 4);
                level.m_7967_(cocon);
                // Eighty particles in a column centred 8 blocks above the cocoon and spread 6
                // blocks vertically, so each nest can be seen from a distance.
                level.m_8767_(ParticleTypes.f_123745_, pos.m_123341_() + 0.5, pos.m_123342_() + 8,
                        pos.m_123343_() + 0.5, 80, 0.2, 6.0, 0.2, 0.0);
            }
            // Played to every event player, not only the anchor.
            for (ServerPlayer p : e.players()) {
                p.m_6330_(SoundEvents.f_12419_, SoundSource.HOSTILE, 1.0F, 0.5F);
            }
        }
    };

    /** Reveil des ombres: cursed creatures rise at the spots in the recent death log, up to 25. */
    public static final EventHandler REVEIL_DES_OMBRES = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerLevel level = e.overworld();
            int ring = EventManager.maxRing(e.server());
            int raised = 0;
            // Uses the death positions DeathLog returns for the current game time; each gives at
            // most one creature, and the loop ends once 25 have risen.
            for (BlockPos death : DeathLog.recent(level.m_46467_())) {
                if (raised >= 25) break;
                var type = CurseSpawns.pickFor(ring, level.m_213780_());
                Mob raisedMob = spawn(level, type, EventUtil.ground(level, death));
                if (raisedMob != null) {
                    level.m_8767_(ParticleTypes.f_123746_, raisedMob.m_20185_(), raisedMob.m_20186_() + 0.5,
                            raisedMob.m_20189_(), 20, 0.3, 0.5, 0.3, 0.03);
                    raised++;
                }
            }
            // Cleared whether or not anything rose, so a later event cannot raise the same deaths
            // again.
            DeathLog.clear();
            // When no creature could rise, every player gets a message instead.
            if (raised == 0) {
                for (ServerPlayer p : e.players()) {
                    EventUtil.say(p, "voile.event.reveil_des_ombres.empty", ChatFormatting.GRAY);
                }
            }
        }
    };

    /** Le cortege: cursed creatures appear away from a random player and march past them to the
     * opposite side. */
    public static final EventHandler LE_CORTEGE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerPlayer leader = e.randomPlayer();
            if (leader == null) { e.stop(); return; }
            ServerLevel level = e.overworld();
            int ring = EventManager.maxRing(e.server());
            // Spawn the wave 45-60 blocks out; the target is the point mirrored through the player.
            BlockPos start = EventUtil.groundNear(level, leader.m_20183_(), 45, 60, e.random());
            // With the leader at x=100 and the start at x=150, the target is x=50; the same
            // applies on z, and the start's Y is reused.
            BlockPos leaderPos = new BlockPos(leader.m_146903_() * 2 - start.m_123341_(),
                    start.m_123342_(), leader.m_146907_() * 2 - start.m_123343_());
            // Stored as the event anchor, which tick reads to steer the marchers.
            e.setAnchor(leaderPos);
            for (int i = 0; i < 6; i++) {
                var type = CurseSpawns.pickFor(ring, level.m_213780_());
                // Six mobs in a 3 by 2 block: i % 3 - 1 gives x offsets -1, 0, 1, and i / 3 gives
                // z rows 0 and 1.
                Mob m = spawn(level, type, start.m_7918_(i % 3 - 1, 0, i / 3));
                if (m != null) {
                    // This persistent flag is how tick tells marchers apart from other mobs.
                    m.getPersistentData().m_128379_("VoileCortege", true);
                    // Keep the marchers from despawning.
                    m.m_21530_();
                }
            }
        }

        @Override
        public void tick(ActiveEvent e) {
            // Every 40 ticks; with no anchor (start stopped early) nothing is steered.
            if (e.elapsed() % 40 != 0 || e.anchor() == null) return;
            ServerLevel level = e.overworld();
            // Searches a 320-block box centred on the anchor for mobs carrying the cortege flag.
            for (Mob m : level.m_6443_(Mob.class,
                    AABB.m_165882_(Vec3.m_82512_(e.anchor()), 320, 320, 320),
                    mm -> mm.getPersistentData().m_128471_("VoileCortege"))) {
                // Mobs that have a target are left to fight; the rest are sent toward the anchor
                // at speed 0.9.
                if (m.m_5448_() == null) {
                    m.m_21573_().m_26519_(e.anchor().m_123341_(), e.anchor().m_123342_(),
                            e.anchor().m_123343_(), 0.9);
                }
            }
        }
    };

    /** Doppelganger: a copy of a random non-creative player appears near them for the event's duration. */
    public static final EventHandler DOPPELGANGER = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerPlayer original = e.randomPlayer();
            // A creative-mode pick stops the event rather than choosing another player.
            if (original == null || original.m_7500_()) { e.stop(); return; }
            ServerLevel level = e.overworld();
            Doppelganger copy = VoileEntities.DOPPELGANGER.get().m_20615_(level);
            if (copy == null) return;
            BlockPos pos = EventUtil.groundNear(level, original.m_20183_(), 8, 16, e.random());
            copy.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
            copy.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            // The copy of the chosen player is taken after the position and spawn setup.
            copy.copy(original);
            copy.setLifetime(e.type().duration());
            level.m_7967_(copy);
            e.mark(original);
            e.state().m_128362_("Copy", copy.m_20148_());
            EventUtil.say(original, "voile.event.doppelganger.marked", ChatFormatting.DARK_PURPLE);
        }

        @Override
        public void end(ActiveEvent e) {
            if (!e.state().m_128403_("Copy")) return;
            Entity ent = e.overworld().m_8791_(e.state().m_128342_("Copy"));
            // If the copy is still alive at event end, its lifetime is set to 1, as is done with
            // the tracker at the end of La chasse.
            if (ent instanceof Doppelganger d && d.m_6084_()) d.setLifetime(1);
        }
    };

    /** Essaim parasite: eight nuees near each victim; getting swarmed applies darkness. */
    public static final EventHandler ESSAIM = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerLevel level = e.overworld();
            for (ServerPlayer p : e.victims()) {
                for (int i = 0; i < 8; i++) {
                    BlockPos pos = EventUtil.groundNear(level, p.m_20183_(), 6, 18, e.random());
                    // Each nuee is placed two blocks above its ground spot, eight tries per
                    // victim.
                    Mob n = spawn(level, VoileEntities.NUEE.get(), pos.m_6630_(2));
                    if (n != null) {
                        // The same 6.0 is given to the attribute's base value and to the mob
                        // itself, so both agree after spawn setup.
                        n.m_21051_(Attributes.f_22276_)
                                .m_22100_(6.0);
                        n.m_21153_(6.0F);
                    }
                }
            }
        }

        @Override
        public void tick(ActiveEvent e) {
            if (e.elapsed() % 40 != 0) return;
            ServerLevel level = e.overworld();
            for (ServerPlayer p : e.victims()) {
                // Counts nuees within 12 blocks of the victim's bounding box; with three or more,
                // the 80-tick effect lasts twice the 40-tick pulse, so it is renewed before it
                // runs out while the swarm stays.
                long swarm = level.m_45976_(Nuee.class,
                        p.m_20191_().m_82400_(12.0)).size();
                if (swarm >= 3) {
                    p.m_7292_(new MobEffectInstance(
                            MobEffects.f_216964_, 80, 0, true, false));
                }
            }
        }
    };

    /**
     * Creates a mob of the given type, centres it on the block with a random yaw, runs spawn setup
     * as an EVENT spawn and adds it to the level. Returns null only when creation fails, which is
     * why callers count only non-null results.
     */
    private static Mob spawn(ServerLevel level, EntityType<? extends Mob> type,
            BlockPos pos) {
        Mob m = type.m_20615_(level);
        if (m == null) return null;
        m.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        m.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        level.m_7967_(m);
        return m;
    }

    /**
     * Returns the victim with the highest progress level, treating a missing capability as level
     * 0. Since bestLevel starts at -1, any victim beats it; ties go to the first in victims order,
     * and null means there were no victims.
     */
    private static ServerPlayer highestLevel(ActiveEvent e) {
        ServerPlayer best = null;
        int bestLevel = -1;
        for (ServerPlayer p : e.victims()) {
            IVoileProgress cap = EventUtil.progress(p);
            int lv = cap == null ? 0 : cap.getLevel();
            if (lv > bestLevel) {
                bestLevel = lv;
                best = p;
            }
        }
        return best;
    }
}
