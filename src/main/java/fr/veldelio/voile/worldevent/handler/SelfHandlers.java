/*
 * Holds the world-event handlers aimed at players. Each is an EventHandler whose start, tick and
 * end hooks receive the running ActiveEvent. They read e.players() or e.victims() and keep
 * per-event data in e.state() and in marks set with e.mark, which later tick and end calls read
 * back. Periodic handlers act only on ticks where e.elapsed() is a multiple of their period.
 * Handlers that need two distinct players stop the event when fewer than two victims exist.
 * Progress changes are pushed to the client with PacketSyncProgress after each change.
 */
package fr.veldelio.voile.worldevent.handler;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.technique.TechniqueState;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventHandler;
import fr.veldelio.voile.worldevent.EventUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Events aimed at the players themselves. */
public final class SelfHandlers {

    private SelfHandlers() {}

    /** Every player grows heavier and slower. */
    public static final EventHandler POIDS = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
                // The modifier is added only when the lookup keyed on WEIGHT_ID finds nothing,
                // which lets tick call start again without stacking it. MULTIPLY_TOTAL with -0.30
                // scales the final value by 0.7, so a total of 1.0 becomes 0.7.
                if (speed != null && speed.m_22111_(WEIGHT_ID) == null) {
                    speed.m_22118_(new AttributeModifier(
                            WEIGHT_ID, "voile.poids", -0.30,
                            AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
                EventUtil.say(p, "voile.event.poids_du_monde.felt", ChatFormatting.DARK_AQUA);
            }
        }

        @Override public void tick(ActiveEvent e) {
            // Reapplies the modifier (and the message) every 40 ticks.
            if (e.elapsed() % 40 != 0) return;
            // Rerunning start at elapsed 0, 40, 80 and so on gives the modifier to any listed
            // player who lacks it, and repeats the message for everyone each time.
            start(e);
        }

        @Override public void end(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                AttributeInstance speed = p.m_21051_(Attributes.f_22279_);
                // Removal uses the same fixed id, so only players listed when end runs lose the
                // modifier.
                if (speed != null) speed.m_22120_(WEIGHT_ID);
            }
        }
    };

    /**
     * A fixed id ties adding, lookup and removal to one modifier across calls. It is initialised
     * after POIDS, which works because only the handler's methods read it, and those run after
     * class initialisation.
     */
    private static final UUID WEIGHT_ID = UUID.fromString("2f9c1d84-6b03-4a7e-9d51-8c2a4b7e0f31");

    /** One more pending draw for every player. */
    public static final EventHandler BENEDICTION = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                IVoileProgress vp = EventUtil.progress(p);
                // Players without progress are skipped entirely, including the sound and the
                // message.
                if (vp == null) continue;
                vp.setPendingDraws(vp.getPendingDraws() + 1);
                // ensureOffer runs after the count goes up and before the sync, so the packet
                // carries both the new draw and any offer it produced.
                Leveling.ensureOffer(p, vp);
                VoileNetwork.toPlayer(p, new PacketSyncProgress(vp));
                p.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.4f);
                EventUtil.say(p, "voile.event.benediction_du_vide.gift", ChatFormatting.LIGHT_PURPLE);
            }
        }
    };

    /** Levels are recomputed when the event starts and again when it ends. */
    public static final EventHandler MALEDICTION = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                // Refresh runs here and again in end; only players listed at each of those moments
                // are recomputed.
                Leveling.refresh(p);
                EventUtil.say(p, "voile.event.malediction_legere.felt", ChatFormatting.DARK_RED);
            }
        }

        @Override public void end(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                Leveling.refresh(p);
            }
        }
    };

    /** Every 600 ticks, victims above 3 health take 2 damage. */
    public static final EventHandler FIEVRE = new EventHandler() {
        @Override
        public void tick(ActiveEvent e) {
            // Skipping elapsed 0 puts the first burn at 600, then 1200 and so on.
            if (e.elapsed() % 600 != 0 || e.elapsed() == 0) return;
            for (ServerPlayer p : e.victims()) {
                // A value of exactly 3.0 takes no damage, yet the message is still sent to every
                // victim.
                if (p.m_21223_() > 3.0f) p.m_6469_(p.m_269291_().m_269425_(), 2.0f);
                EventUtil.say(p, "voile.event.fievre_occulte.burn", ChatFormatting.RED);
            }
        }
    };

    /** Two people, chosen up front, for the rest of the event. */
    public static final EventHandler DUEL = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            var pool = e.victims();
            // Two distinct players are needed; with fewer, the event stops before anyone is
            // marked.
            if (pool.size() < 2) { e.stop(); return; }
            ServerPlayer a = pool.get(e.random().nextInt(pool.size()));
            ServerPlayer b;
            // Redraws until b is a different entry from a; with at least two entries in the pool
            // the loop can end.
            do { b = pool.get(e.random().nextInt(pool.size())); } while (b == a);
            e.mark(a);
            e.mark(b);
            for (ServerPlayer p : List.of(a, b)) {
                p.m_213846_(Component.m_237110_(
                        "voile.event.duel.marked", a.m_7755_(), b.m_7755_())
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
                p.m_6330_(SoundEvents.f_11668_, SoundSource.PLAYERS, 0.7f, 1.5f);
            }
        }

        @Override public void tick(ActiveEvent e) {
            if (e.elapsed() % 20 != 0) return;
            // Marked duellists keep the effect.
            for (ServerPlayer p : e.players()) {
                // A 40-tick effect renewed every 20 ticks never runs out while the event lasts.
                // The two false flags make it non-ambient and hide its particles.
                if (e.isMarked(p)) p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, false));
            }
        }
    };

    /** Quota: kill a set number of graded enemies. */
    public static final EventHandler CONTRAT = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            // The quota is 8 to 15 inclusive and is stored so that tick reads the same value.
            int quota = 8 + e.random().nextInt(8);
            e.state().m_128405_("Quota", quota);
            for (ServerPlayer p : e.victims()) {
                // Each victim's current kill total is stored as a baseline under Start_ plus their
                // id, so only kills made during the event count.
                e.state().m_128405_(key(p), kills(p));
                e.mark(p);
                p.m_213846_(Component.m_237110_("voile.event.contrat.given", quota)
                        .m_130940_(ChatFormatting.GOLD));
            }
            e.setBarName(Component.m_237110_("voile.event.contrat.bar", quota));
        }

        @Override public void tick(ActiveEvent e) {
            if (e.elapsed() % 20 != 0) return;
            int quota = e.state().m_128451_("Quota");
            for (ServerPlayer p : e.victims()) {
                // Players unmarked at start and those already done are skipped, so the reward is
                // paid at most once per player.
                if (!e.isMarked(p) || e.state().m_128471_(done(p))) continue;
                // Example: with a baseline of 20 and a quota of 10, a total of 30 gives took = 10
                // and the contract completes.
                int took = kills(p) - e.state().m_128451_(key(p));
                if (took >= quota) {
                    e.state().m_128379_(done(p), true);
                    EventUtil.reward(p, 150, 500);
                    p.m_213846_(Component.m_237115_("voile.event.contrat.done")
                            .m_130940_(ChatFormatting.GOLD));
                } else if (e.elapsed() % 200 == 0) {
                    EventUtil.say(p, "voile.event.contrat.progress", ChatFormatting.YELLOW,
                            took, quota);
                }
            }
        }

        private String key(ServerPlayer p) { return "Start_" + p.m_20149_(); }
        private String done(ServerPlayer p) { return "Done_" + p.m_20149_(); }
        // Sums kills across grades 1 to 4. A player without progress counts as zero, both for the
        // baseline and for later checks.
        private int kills(ServerPlayer p) {
            IVoileProgress vp = EventUtil.progress(p);
            return vp == null ? 0
                    : vp.getGradeKills(1) + vp.getGradeKills(2) + vp.getGradeKills(3) + vp.getGradeKills(4);
        }
    };

    /** Two victims trade techniques until the event ends. */
    public static final EventHandler VOL_DE_TECHNIQUE = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            List<ServerPlayer> pool = e.victims();
            if (pool.size() < 2) { e.stop(); return; }
            ServerPlayer a = pool.get(e.random().nextInt(pool.size()));
            ServerPlayer b;
            do { b = pool.get(e.random().nextInt(pool.size())); } while (b == a);
            IVoileProgress va = EventUtil.progress(a);
            IVoileProgress vb = EventUtil.progress(b);
            // Stopping here happens before anything is written to state, so restore finds no A or
            // B key and does nothing.
            if (va == null || vb == null) { e.stop(); return; }
            Technique techA = va.getTechnique();
            Technique techB = vb.getTechnique();
            // Ids and original techniques are recorded before the swap, so end can hand each
            // player back their own technique.
            e.state().m_128359_("A", a.m_20149_());
            e.state().m_128359_("B", b.m_20149_());
            e.state().m_128359_("TechA", techA.id());
            e.state().m_128359_("TechB", techB.id());
            swap(a, va, techB);
            swap(b, vb, techA);
        }

        @Override public void end(ActiveEvent e) {
            restore(e, "A", "TechA");
            restore(e, "B", "TechB");
        }

        // Gives the player their own technique back, or records it as owed when they are offline.
        private void restore(ActiveEvent e, String who, String what) {
            // A missing key means start stopped early, leaving nothing to restore.
            if (!e.state().m_128441_(who)) return;
            UUID id = UUID.fromString(e.state().m_128461_(who));
            Technique owed = Technique.byId(e.state().m_128461_(what));
            ServerPlayer p = e.server().m_6846_().m_11259_(id);
            // An offline player's technique is recorded as owed in VoileData instead of being
            // changed now.
            if (p == null) {
                VoileData.get(e.server()).oweTechnique(id, owed.id());
                return;
            }
            IVoileProgress vp = EventUtil.progress(p);
            if (vp != null) swap(p, vp, owed);
        }

        private void swap(ServerPlayer p, IVoileProgress vp, Technique technique) {
            vp.setTechnique(technique);
            // Every swap clears the cooldown and syncs progress, both at start and on restore.
            TechniqueState.clearCooldown(p);
            VoileNetwork.toPlayer(p, new PacketSyncProgress(vp));
            p.m_213846_(Component.m_237110_("voile.event.vol_de_technique.now",
                    Component.m_237115_(technique.nameKey())).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    };

    /** A watched player is hurt for standing still too long. */
    public static final EventHandler LE_REGARD = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            ServerPlayer w = e.randomPlayer();
            // No player, or one for whom m_7500_ is true, stops the event without marking anyone.
            if (w == null || w.m_7500_()) { e.stop(); return; }
            e.mark(w);
            w.m_213846_(Component.m_237115_("voile.event.le_regard.marked")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
            w.m_6330_(SoundEvents.f_11851_, SoundSource.AMBIENT, 1f, 0.6f);
        }

        @Override public void tick(ActiveEvent e) {
            if (e.elapsed() % 20 != 0) return;
            for (ServerPlayer p : e.victims()) {
                if (!e.isMarked(p)) continue;
                int x = p.m_146903_(), z = p.m_146907_();
                // Only block X and Z are compared. Seen is false on the first check, so that check
                // always counts as moving.
                boolean still = e.state().m_128471_("Seen")
                        && e.state().m_128451_("X") == x && e.state().m_128451_("Z") == z;
                e.state().m_128379_("Seen", true);
                e.state().m_128405_("X", x);
                e.state().m_128405_("Z", z);
                // The counter rises by one on each unchanged check and resets to 0 on any move. If
                // the player stays put after the first check, n is 7 after 140 ticks and 10 after
                // 200.
                int n = still ? e.state().m_128451_("Still") + 1 : 0;
                e.state().m_128405_("Still", n);
                // From 10 on, 3 damage and particles are applied on every check until the player
                // moves; 7 to 9 only warn.
                if (n >= 10) {
                    p.m_6469_(p.m_269291_().m_269251_(), 3);
                    ((ServerLevel) p.m_9236_()).m_8767_(ParticleTypes.f_123765_,
                            p.m_20185_(), p.m_20188_(), p.m_20189_(), 20, 0.4, 0.4, 0.4, 0.02);
                    EventUtil.say(p, "voile.event.le_regard.hurt", ChatFormatting.DARK_PURPLE);
                } else if (n >= 7) {
                    EventUtil.say(p, "voile.event.le_regard.warn", ChatFormatting.GRAY);
                }
            }
        }
    };

    /** Refills every player's cursed energy. */
    public static final EventHandler EVEIL = new EventHandler() {
        @Override
        public void start(ActiveEvent e) {
            for (ServerPlayer p : e.players()) {
                // Players without the capability get the message but no refill.
                ICursedEnergy energy = VoileCapabilities.of(p).orElse(null);
                if (energy != null) {
                    energy.setEnergy(energy.getMaxEnergy());
                    VoileNetwork.syncTo(p, energy);
                }
                EventUtil.say(p, "voile.event.eveil.ready", ChatFormatting.GOLD);
            }
        }
    };
}
