package fr.veldelio.voile.technique;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side technique state: cooldowns and charges, shields, swaps, summons, anchors, and the
 * timed effects on entities (heavy, rooted, marked, fleeing). Player state is keyed by UUID,
 * entity effects by instance.
 *
 * <p>{@code onServerStopped} clears everything, so no state carries over to the next world.</p>
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class TechniqueState {

    // === Charges ===
    /** Game time at which each player's reload window ends. */
    private static final Map<UUID, Long> READY_AT = new HashMap<>();
    /** Charges spent per player in the current reload window. */
    private static final Map<UUID, Integer> USED = new HashMap<>();

    /** Empties all tables. */
    public static void clear() {
        // This also empties the entity-keyed tables, so no entity instances are held after
        // clearing.
        READY_AT.clear();
        USED.clear();
        SHIELDS.clear();
        HEAVY.clear();
        ROOTED.clear();
        MARKED.clear();
        FLEEING.clear();
        LAST_REFUSAL.clear();
        ANCHORS.clear();
        SUMMONS.clear();
        SWAP_READY.clear();
    }

    /** True once the reload window is over (or none was ever started). */
    public static boolean ready(ServerPlayer player, long now) {
        // A player with no entry is always ready. Ready is reached at the exact end tick, because
        // the test is >=.
        return now >= READY_AT.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
    }

    /**
     * Whether the player may cast: always once the reload window is over (which also resets the
     * spent charges), otherwise only while fewer than {@code maxCharges} charges have been spent.
     */
    public static boolean canCast(ServerPlayer player, long now, int maxCharges) {
        // The spent count is reset whenever the window is over, so a new window starts from zero
        // charges.
        if (ready(player, now)) {
            USED.remove(player.m_20148_());
            return true;
        }
        // A maxCharges of 0 or less counts as 1. With 3 charges and 2 spent, casting is allowed;
        // with 3 spent, it is refused until the window ends.
        return USED.getOrDefault(player.m_20148_(), 0) < Math.max(1, maxCharges);
    }

    /**
     * Records a cast: starts a new reload window if none is running, then counts one spent
     * charge, capped at {@code maxCharges}.
     */
    public static void onCast(ServerPlayer player, long now, int cooldownTicks, int maxCharges) {
        UUID id = player.m_20148_();
        // The window starts only with the first cast after ready; later casts never extend it. A
        // cast at 100 with cooldown 40 sets ready at 140. Casts at 110 and 120 use up the other
        // two of 3 charges.
        if (ready(player, now)) {
            USED.remove(id);
            READY_AT.put(id, now + Math.max(1, cooldownTicks));
        }
        int plafond = Math.max(1, maxCharges);
        // Capped, so USED never exceeds the charge limit and chargesLeft never goes below 0.
        USED.put(id, Math.min(plafond, USED.getOrDefault(id, 0) + 1));
    }

    /** Ticks left before the reload window ends. */
    public static int remaining(ServerPlayer player, long now) {
        long at = READY_AT.getOrDefault(player.m_20148_(), now);
        return (int) Math.max(0, at - now);
    }

    /** Last time a refusal was announced: at most one announcement per 20 ticks. */
    private static final Map<UUID, Long> LAST_REFUSAL = new HashMap<>();

    public static boolean announceRefusal(ServerPlayer player, long now) {
        Long last = LAST_REFUSAL.get(player.m_20148_());
        // An announcement at 100 blocks further ones at 101 to 119; 120 is allowed again. A player
        // never refused before is always announced.
        if (last != null && now - last < 20) return false;
        LAST_REFUSAL.put(player.m_20148_(), now);
        return true;
    }

    /** Charges still available. */
    public static int chargesLeft(ServerPlayer player, long now, int maxCharges) {
        // Once ready, the full count is reported even if stale spent charges remain in USED.
        if (ready(player, now)) return Math.max(1, maxCharges);
        return Math.max(0, Math.max(1, maxCharges) - USED.getOrDefault(player.m_20148_(), 0));
    }

    /** Sets the reload window to end {@code ticks} from now. */
    public static void startCooldown(ServerPlayer player, long now, int ticks) {
        // This overwrites any running window and leaves the spent charges as they are. A ticks
        // value of 0 or less makes the player ready at once.
        READY_AT.put(player.m_20148_(), now + ticks);
    }

    // === Swap ===
    /** Game time at which each player may swap again. */
    private static final Map<UUID, Long> SWAP_READY = new HashMap<>();

    public static boolean canSwap(ServerPlayer player, long now) {
        return now >= SWAP_READY.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
    }

    /** Swap cooldown of 60 ticks (3 seconds). */
    public static void onSwap(ServerPlayer player, long now) {
        // A swap at 100 allows the next swap at 160.
        SWAP_READY.put(player.m_20148_(), now + 60);
    }

    // === Summons ===
    /**
     * Summoned mobs and the game time at which they vanish. Keyed by instance; dead, removed or
     * expired entries are purged in {@link #onServerTick}.
     */
    private static final Map<Mob, Long> SUMMONS = new HashMap<>();

    /** Registers a summon until a given time; it is discarded afterwards. */
    public static void bindSummon(Mob mob, long until) {
        // Binding the same mob again replaces its expiry.
        SUMMONS.put(mob, until);
    }

    /** Number of living summons whose "VoileOwner" tag is this player. */
    public static int summonsOf(ServerPlayer player) {
        UUID id = player.m_20148_();
        int count = 0;
        // Only mobs registered through bindSummon are counted. Dead entries not yet purged are
        // skipped by the alive check.
        for (Mob mob : SUMMONS.keySet()) {
            if (mob.m_6084_() && mob.getPersistentData().m_128403_("VoileOwner")
                    && id.equals(mob.getPersistentData().m_128342_("VoileOwner"))) count++;
        }
        return count;
    }

    // === Anchor ===
    /**
     * One anchor per player: a position in a dimension, valid until a given time. Expired
     * anchors are purged each tick.
     */
    private record Anchor(Vec3 pos, ResourceKey<Level> dimension, long until) {}

    private static final Map<UUID, Anchor> ANCHORS = new HashMap<>();

    /** Places (or replaces) the player's anchor at their current position. */
    public static void placeAnchor(ServerPlayer player, long until) {
        // The anchor keeps the player's position and dimension at the moment of placement. A new
        // anchor replaces the old one.
        ANCHORS.put(player.m_20148_(), new Anchor(player.m_20182_(), player.m_9236_().m_46472_(), until));
    }

    /** Valid anchor position (same dimension, not expired), without consuming it; otherwise drops it. */
    public static Vec3 peekAnchor(ServerPlayer player, long now) {
        Anchor anchor = ANCHORS.get(player.m_20148_());
        if (anchor == null) return null;
        // Expiry is inclusive. An anchor seen from another dimension is dropped, so returning to
        // its dimension does not bring it back.
        if (now > anchor.until() || !anchor.dimension().equals(player.m_9236_().m_46472_())) {
            ANCHORS.remove(player.m_20148_());
            return null;
        }
        return anchor.pos();
    }

    /** Returns the valid anchor position and consumes the anchor. */
    public static Vec3 takeAnchor(ServerPlayer player, long now) {
        Vec3 pos = peekAnchor(player, now);
        // An invalid anchor was already dropped by peekAnchor, so only a valid one needs removing
        // here.
        if (pos != null) ANCHORS.remove(player.m_20148_());
        return pos;
    }

    // === Shields ===
    /** Damage absorption pools per player. */
    private static final Map<UUID, Shield> SHIELDS = new HashMap<>();

    /**
     * @param omni if true, the shield covers hits from every direction (otherwise only from the front)
     * @param reflect part of the absorbed damage is returned to the attacker
     */
    public static void grantShield(ServerPlayer player, float amount, long until, boolean omni, boolean reflect) {
        // This replaces any existing shield outright, including its remaining amount.
        SHIELDS.put(player.m_20148_(), new Shield(amount, until, omni, reflect));
    }

    private static final class Shield {
        /**
         * amount is mutable and is drained by absorb.
         */
        float amount;
        final long until;
        final boolean omni;
        final boolean reflect;

        Shield(float amount, long until, boolean omni, boolean reflect) {
            this.amount = amount;
            this.until = until;
            this.omni = omni;
            this.reflect = reflect;
        }
    }

    /** Duration of the "heavy" state, in ticks. */
    private static final long HEAVY_DURATION = 120;

    /**
     * Heavy targets take double fall damage until the stored time. Keyed by instance; purged in
     * {@link #onServerTick}.
     */
    private static final Map<LivingEntity, Long> HEAVY = new HashMap<>();

    static void markHeavy(LivingEntity target, long now) {
        // Marking again restarts the 120-tick duration from now.
        HEAVY.put(target, now + HEAVY_DURATION);
    }

    // === Fleeing ===
    /** Fleeing state: until when, and the point the mob is pushed away from. */
    private static final class Fleeing {
        final long until;
        Vec3 from;

        Fleeing(long until, Vec3 from) {
            this.until = until;
            this.from = from;
        }
    }

    private static final Map<Mob, Fleeing> FLEEING = new HashMap<>();

    /**
     * Makes the mob flee from its current position until {@code until}: each tick its target is
     * cleared and it is repelled from that point. Keyed by instance; purged in {@link #onServerTick}.
     */
    public static void markFleeing(Mob mob, long until) {
        // The repel point is the mob's position when marked. Marking again resets both the point
        // and the expiry.
        FLEEING.put(mob, new Fleeing(until, mob.m_20182_()));
    }

    // Rooted entities until the stored time; purged in tickRooted.
    private static final Map<LivingEntity, Long> ROOTED = new HashMap<>();

    /** A mark: the target takes extra damage while it lasts. Keyed by instance; purged on tick. */
    private static final class Mark {
        final long until;
        final float bonus;

        Mark(long until, float bonus) {
            this.until = until;
            this.bonus = bonus;
        }
    }

    private static final Map<LivingEntity, Mark> MARKED = new HashMap<>();

    public static void markRooted(LivingEntity target, long until) {
        // Unlike mark, this always replaces, so a shorter root can cut a longer one short.
        ROOTED.put(target, until);
    }

    public static void mark(LivingEntity target, long until, float bonus) {
        // The stronger mark is kept.
        Mark existing = MARKED.get(target);
        // An equal bonus also replaces, which refreshes the expiry. A weaker mark is ignored even
        // if it would last longer.
        if (existing == null || existing.bonus <= bonus) MARKED.put(target, new Mark(until, bonus));
    }

    public static boolean isRooted(LivingEntity target) {
        Long until = ROOTED.get(target);
        return until != null && target.m_9236_().m_46467_() <= until;
    }

    /**
     * HIGHEST priority applies shield absorption and mark bonus before normal-priority listeners
     * see the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent event) {
        // Players return here, so a mark never raises damage taken by a player.
        if (event.getEntity() instanceof ServerPlayer player) {
            absorb(event, player);
            return;
        }
        // Marked targets take bonus damage while the mark lasts.
        Mark mark = MARKED.get(event.getEntity());
        if (mark == null) return;
        if (event.getEntity().m_9236_().m_46467_() > mark.until) {
            MARKED.remove(event.getEntity());
            return;
        }
        // A bonus of 0.5 turns a 10-damage hit into 15.
        event.setAmount(event.getAmount() * (1.0F + mark.bonus));
    }

    private static void absorb(LivingHurtEvent event, ServerPlayer player) {
        Shield shield = SHIELDS.get(player.m_20148_());
        if (shield == null) return;
        // An expired or drained shield is removed lazily, on the next hit it would have handled.
        if (player.m_9236_().m_46467_() > shield.until || shield.amount <= 0) {
            SHIELDS.remove(player.m_20148_());
            return;
        }
        // Directional shield: the attacker must be in front of the player. Hits without an
        // attacker entity are absorbed regardless of direction.
        if (!shield.omni && event.getSource().m_7639_() != null) {
            Vec3 toAttacker = event.getSource().m_7639_().m_20182_()
                    .m_82546_(player.m_20182_()).m_82541_();
            // If the dot product with the player's facing is below 0.2, the hit passes in full and
            // the shield keeps its amount.
            if (toAttacker.m_82526_(player.m_20154_()) < 0.2) return;
        }
        // A shield of 6 against a 10-damage hit absorbs 6; the player takes 4 and the shield is
        // empty.
        float absorbed = Math.min(shield.amount, event.getAmount());
        shield.amount -= absorbed;
        event.setAmount(event.getAmount() - absorbed);
        // Reflecting shield: 60% of the absorbed damage goes back to the attacker.
        if (shield.reflect && event.getSource().m_7639_() instanceof LivingEntity attacker) {
            // Only a living attacker is hit back. 6 absorbed returns 3.6 damage.
            attacker.m_6469_(player.m_269291_().m_269374_(player), absorbed * 0.6F);
        }
        // The break sound plays only when the shield is emptied by a hit, not on expiry.
        if (shield.amount <= 0) {
            SHIELDS.remove(player.m_20148_());
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12347_,
                    SoundSource.PLAYERS, 0.8F, 1.2F);
        }
    }

    /** Heavy targets take double fall damage while the state lasts. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        Long until = HEAVY.get(event.getEntity());
        if (until == null) return;
        if (event.getEntity().m_9236_().m_46467_() > until) {
            HEAVY.remove(event.getEntity());
            return;
        }
        // The existing multiplier is multiplied rather than replaced, so changes by other
        // listeners are kept.
        event.setDamageMultiplier(event.getDamageMultiplier() * 2.0F);
    }

    /** Per-tick updates and expiry of fleeing, rooted, anchors, summons, heavy and marks. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Fleeing mobs lose their target and are pushed away every tick until expiry.
        for (Iterator<Map.Entry<Mob, Fleeing>> fleeing = FLEEING.entrySet().iterator(); fleeing.hasNext(); ) {
            Map.Entry<Mob, Fleeing> entry = fleeing.next();
            Mob mob = entry.getKey();
            Fleeing state = entry.getValue();
            // Each mob's expiry is compared with the game time of its own level.
            if (!mob.m_6084_() || mob.m_213877_() || mob.m_9236_().m_46467_() > state.until) {
                fleeing.remove();
                continue;
            }
            mob.m_6710_(null);
            TechniqueEffects.repel(mob, state.from);
        }
        tickRooted();
        // Anchors expire against the overworld's game time, or when no server is running.
        ANCHORS.entrySet().removeIf(e -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Anchors are purged against overworld time, whereas peekAnchor compares with the
            // caller's now. With no running server, every anchor is dropped.
            return server == null || server.m_129783_().m_46467_() > e.getValue().until();
        });
        // Expired summons vanish with a puff of particles.
        for (Iterator<Map.Entry<Mob, Long>> summons = SUMMONS.entrySet().iterator(); summons.hasNext(); ) {
            Map.Entry<Mob, Long> entry = summons.next();
            Mob mob = entry.getKey();
            if (!mob.m_6084_() || mob.m_213877_()) {
                summons.remove();
                continue;
            }
            // The mob is discarded only after its expiry tick, and only once it has passed.
            if (mob.m_9236_().m_46467_() > entry.getValue()) {
                if (mob.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123762_,
                            mob.m_20185_(), mob.m_20186_() + 0.6, mob.m_20189_(), 24, 0.3, 0.5, 0.3, 0.02);
                }
                mob.m_146870_();
                summons.remove();
            }
        }
        // Heavy and mark entries are dropped when the entity is dead or expired. Without this,
        // these maps would keep entities that never fall or get hurt again.
        HEAVY.entrySet().removeIf(e -> !e.getKey().m_6084_() || e.getKey().m_9236_().m_46467_() > e.getValue());
        MARKED.entrySet().removeIf(e -> !e.getKey().m_6084_() || e.getKey().m_9236_().m_46467_() > e.getValue().until);
    }

    /** Holds rooted entities in place: no horizontal motion, no upward motion. */
    private static void tickRooted() {
        for (Iterator<Map.Entry<LivingEntity, Long>> rooted = ROOTED.entrySet().iterator(); rooted.hasNext(); ) {
            Map.Entry<LivingEntity, Long> entry = rooted.next();
            LivingEntity target = entry.getKey();
            if (!target.m_6084_() || target.m_213877_() || target.m_9236_().m_46467_() > entry.getValue()) {
                rooted.remove();
                continue;
            }
            Vec3 motion = target.m_20184_();
            // Horizontal motion is zeroed and vertical motion keeps only its downward part, so
            // rooted targets can fall but not jump.
            target.m_20334_(0, Math.min(0, motion.f_82480_), 0);
            if (target instanceof Mob mob) {
                // Mobs would keep walking through their navigation and movement inputs: stop them every tick.
                mob.m_21573_().m_26573_();
                mob.m_7910_(0F);
                mob.f_20902_ = 0;
                mob.f_20900_ = 0;
            } else {
                // Players: flag the motion change so it is sent to the client.
                target.f_19864_ = true;
            }
        }
    }

    /** Clears all state when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clear();
    }

    /** Removes a player's reload window and spent charges. */
    public static void clearCooldown(Player player) {
        // The swap cooldown is left untouched.
        READY_AT.remove(player.m_20148_());
        USED.remove(player.m_20148_());
    }
}
