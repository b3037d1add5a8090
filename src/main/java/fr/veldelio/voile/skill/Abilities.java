/*
 * Runs the active abilities on the server and keeps their state in static collections keyed by
 * player UUID. Player actions call the entry points: opening a domain, casting the maximum
 * technique, swapping techniques and toggling reverse curse. Each entry point checks the player's
 * progress, energy and cooldown before it acts. The server tick advances every open domain and
 * drops the ones whose tick reports they are finished. The player tick runs reverse curse,
 * meditation and the returned soul in that order, then sends a state packet every ten ticks. Vital
 * inversion runs from the damage event, and logout and server stop forget per-player state.
 */
package fr.veldelio.voile.skill;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.combat.CombatHandler;
import fr.veldelio.voile.combat.Panache;
import fr.veldelio.voile.network.PacketAbilityState;
import fr.veldelio.voile.network.PacketJuice;
import fr.veldelio.voile.network.PacketSyncEnergy;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.oath.OathDisplay;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.technique.TechniqueEffects;
import fr.veldelio.voile.technique.TechniqueState;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * The active abilities: the domain, maximum technique, the swapped technique, reverse curse,
 * vital inversion, meditation and the returned soul, with their cooldowns and per-tick upkeep.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class Abilities {

    /**
     * Dust colour for reverse curse and vital inversion particles.
     */
    private static final Vector3f BLOOD = new Vector3f(0.77f, 0.16f, 0.20f);
    /**
     * Dust colour for the meditation particles.
     */
    private static final Vector3f GOLD = new Vector3f(0.83f, 0.66f, 0.24f);

    /** The domains currently open, server-side. */
    private static final List<ActiveDomain> DOMAINS = new ArrayList<>();

    /**
     * Each cooldown map holds the level time at which the ability becomes usable again; a missing
     * entry means ready. The checks default to Long.MIN_VALUE, so any time passes.
     */
    private static final Map<UUID, Long> DOMAIN_READY = new HashMap<>();
    private static final Map<UUID, Long> MAXIMUM_READY = new HashMap<>();
    private static final Map<UUID, Long> LETHAL_READY = new HashMap<>();
    /** Whose reverse curse is running right now. */
    private static final Set<UUID> REVERSING = new HashSet<>();
    /** Ticks each player has spent crouched and still. */
    private static final Map<UUID, Integer> MEDITATING = new HashMap<>();

    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private Abilities() {
    }

    // ------------------------------------------------------------- the domain

    /** Opens the player's domain, paying its energy cost and starting its cooldown. */
    public static void openDomain(ServerPlayer player) {
        // The paid path also checks and starts the domain cooldown.
        open(player, false);
    }

    /** Opens the player's domain for nothing, ignoring and not starting the cooldown. */
    public static void openDomainFree(ServerPlayer player) {
        // Used where the domain should open without a cost or cooldown; the cooldown map is left
        // untouched, so a pending cooldown survives.
        open(player, true);
    }

    /** Whether the player's next domain would be refused because of the cooldown. */
    public static boolean domainOnCooldown(ServerPlayer player) {
        // Uses the same comparison as open, so it returns true exactly when a paid open would be
        // refused with the cooling message.
        return player.m_9236_().m_46467_() < DOMAIN_READY.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
    }

    /** Clears the player's domain cooldown. */
    public static void clearDomainCooldown(ServerPlayer player) {
        DOMAIN_READY.remove(player.m_20148_());
    }

    /**
     * Shared body of both open variants; free skips the cooldown check, the cost and setting the
     * cooldown. A player with no domain skill or no technique gets no refusal message, only a
     * silent return.
     */
    private static void open(ServerPlayer player, boolean free) {
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        ICursedEnergy energy = VoileCapabilities.of(player).orElse(null);
        if (p == null || energy == null || !Skills.hasDomain(p) || p.getTechnique() == Technique.NONE) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        // Cooldown comes before the one-per-owner check, so a player still cooling sees the
        // refusal even if a domain is open.
        if (!free && now < DOMAIN_READY.getOrDefault(player.m_20148_(), Long.MIN_VALUE)) {
            refuse(player, "voile.ability.cooling");
            return;
        }
        if (domainOf(player.m_20148_()) != null) {
            // Ownership is searched by UUID across every level, so a domain in another dimension
            // also blocks a second one.
            return; // one at a time
        }
        // The cost is a fraction of maximum energy, not a fixed amount: with 200 max energy and a
        // fraction of 0.25 it is 50. A world rule can zero the cost, but unlike free it still
        // starts the cooldown below.
        float cost = free || VoileRules.domainFree() ? 0
                : energy.getMaxEnergy() * ((Double) VoileConfig.CFG.domainCostFraction.get()).floatValue();
        if (energy.getEnergy() < cost) {
            refuse(player, "voile.ability.no_energy");
            return;
        }
        // Energy is taken before the domain exists; if construction throws, the energy is already
        // spent.
        energy.consume(cost);
        // Power is the skill's domain power scaled by the caster's current technique potency,
        // captured once at opening.
        ActiveDomain domain = new ActiveDomain(player, p.getTechnique(), Skills.domainRadius(p),
                Skills.domainPower(p) * TechniqueEffects.potency(player, p), Skills.domainDuration(p));
        // Opened before it joins DOMAINS, so the server tick never advances a domain that was not
        // opened.
        domain.open();
        DOMAINS.add(domain);
        if (!free) {
            // Cooldown counts from the moment of opening, not from the domain closing, so a long
            // domain eats into its own cooldown.
            DOMAIN_READY.put(player.m_20148_(), now + (Integer) VoileConfig.CFG.domainCooldown.get());
        }

        // The declaration is broadcast to the whole server, not just whoever is in the domain.
        player.m_284548_().m_7654_().m_6846_().m_240416_(
                Component.m_237110_("voile.ability.domain_open", player.m_5446_(),
                        Component.m_237115_(p.getTechnique().domainKey()))
                        .m_130940_(ChatFormatting.DARK_RED), false);
        // Energy changed on the server, so the client gauge is resynced.
        VoileNetwork.toPlayer(player, new PacketSyncEnergy(energy));
        VoileAdvancements.award(player, "domaine");
        juiceAround(player, (byte) 2, 1f);
        Panache.geste(player, Panache.Geste.DOMAINE);
        // The effect goes last, after the broadcast, sync and feedback.
        push(player);
    }

    /** The open domain in {@code level} containing {@code point}, or {@code null}. */
    public static ActiveDomain domainAt(ServerLevel level, Vec3 point) {
        // Returns the first match in opening order; if domains overlap, the earlier one wins.
        for (ActiveDomain d : DOMAINS) {
            if (d.level() == level && d.contains(point)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Linear search; DOMAINS holds at most one domain per owner, so the first match is the only
     * one.
     */
    private static ActiveDomain domainOf(UUID owner) {
        for (ActiveDomain d : DOMAINS) {
            if (d.owner().equals(owner)) {
                return d;
            }
        }
        return null;
    }

    // ------------------------------------------------------ maximum technique

    /** Casts the player's technique in its maximum mode, on a long cooldown. */
    public static void maximumTechnique(ServerPlayer player) {
        // Same gating as the domain: no progress, no energy, no skill or no technique returns
        // silently.
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        ICursedEnergy energy = VoileCapabilities.of(player).orElse(null);
        if (p == null || energy == null || !Skills.hasMaximum(p) || p.getTechnique() == Technique.NONE) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        // The cooldown is checked before paying, so a refused cast costs nothing.
        if (now < MAXIMUM_READY.getOrDefault(player.m_20148_(), Long.MIN_VALUE)) {
            refuse(player, "voile.ability.cooling");
            return;
        }
        // Base cost 45, scaled by two factors: with 0.8 and 0.9 it is 45 × 0.72 = 32.4.
        float cost = 45f * Bonuses.costFactor(p) * Skills.techniqueCostFactor(p);
        // Payment goes through CombatHandler.pay rather than a direct energy check, so any rules
        // it applies to technique costs hold here too.
        if (!CombatHandler.pay(player, energy, p, cost)) {
            refuse(player, "voile.ability.no_energy");
            return;
        }
        ServerLevel level = player.m_284548_();
        float power = TechniqueEffects.potency(player, p);
        TechniqueEffects.cast(player, level, p.getTechnique(), power,
                Skills.techniqueRange(p), TechniqueEffects.Mode.MAXIMUM);
        // Base cooldown 1800 ticks, 90 seconds at 20 ticks per second; a factor of 0.75 gives 1350
        // ticks. The same formula is repeated in the state packet as the total, so change both
        // together.
        int cooldown = Math.round(1800f * Skills.techniqueCooldownFactor(p));
        // The cooldown is set only after the cast has run.
        MAXIMUM_READY.put(player.m_20148_(), now + cooldown);
        VoileAdvancements.award(player, "superieure");

        player.m_5661_(Component.m_237115_(p.getTechnique().maximumKey())
                .m_130940_(ChatFormatting.GOLD), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 2f, 0.7f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 1, 0, 0, 0, 0);
        level.m_8767_(new DustParticleOptions(p.getTechnique().rgb(), 3f), player.m_20185_(),
                player.m_20186_() + 1, player.m_20189_(), 120, 2.5, 1.5, 2.5, 0.15);
        VoileNetwork.toPlayer(player, new PacketSyncEnergy(energy));
        juiceAround(player, (byte) 3, 1f);
        Panache.geste(player, Panache.Geste.TECHNIQUE);
    }

    // --------------------------------------------------- the swapped technique

    /**
     * Switches between the practised technique and the one in the second slot, subject to the
     * swap cooldown.
     */
    public static void swapTechnique(ServerPlayer player) {
        // Only the progress capability is needed; energy is not spent on a swap.
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null) {
            return;
        }
        if (!p.hasSecondSlot()) {
            refuse(player, "voile.ability.no_second_slot");
            return;
        }
        if (p.getSecondary() == Technique.NONE) {
            refuse(player, "voile.ability.second_slot_empty");
            return;
        }
        long now = player.m_9236_().m_46467_();
        // The swap cooldown lives in TechniqueState, not in this class, so clearCooldowns does not
        // reset it.
        if (!TechniqueState.canSwap(player, now)) {
            refuse(player, "voile.ability.swap_cooldown");
            return;
        }
        // Plain exchange of the two slots; swapping twice restores the original order.
        Technique held = p.getTechnique();
        p.setTechnique(p.getSecondary());
        p.setSecondary(held);
        TechniqueState.onSwap(player, now);
        // The display refresh and the progress packet follow the swap so both see the new active
        // technique.
        OathDisplay.refresh(player, p);
        VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
        player.m_5661_(Component.m_237110_("voile.ability.swapped",
                Component.m_237115_(p.getTechnique().nameKey())).m_130940_(ChatFormatting.AQUA), true);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.8f, 1.5f);
        // The sound plays on whatever level the player is in; particles need a server level, hence
        // the check.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new DustParticleOptions(p.getTechnique().rgb(), 1.8f),
                    player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 30, 0.4, 0.6, 0.4, 0.02);
        }
    }

    // ------------------------------------------------------- reverse curse

    public static void setReversing(ServerPlayer player, boolean on) {
        // Toggles reverse curse membership. Without the skill, turning on or off is ignored;
        // tickReverse drops the player if the skill is later lost.
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null || !Skills.reverseCurse(p)) {
            return;
        }
        if (on) {
            // Requires at least one black flash landed.
            if (p.getBlackFlashes() <= 0) {
                refuse(player, "voile.ability.needs_black_flash");
                return;
            }
            REVERSING.add(player.m_20148_());
        } else {
            REVERSING.remove(player.m_20148_());
        }
    }

    /**
     * While it runs: energy is drained every tick and turned into healing for the player and,
     * with a radius, nearby allies. It stops once the energy runs out.
     */
    private static void tickReverse(ServerPlayer player, IVoileProgress p, ICursedEnergy energy) {
        // Called from onPlayerTick every tick for every player, so non-reversing players return at
        // once.
        if (!REVERSING.contains(player.m_20148_())) {
            return;
        }
        // Sprinting breaks it.
        if (!Skills.reverseCurse(p) || player.m_20142_()) {
            REVERSING.remove(player.m_20148_());
            return;
        }
        // Drain per tick is the configured per-second rate divided by 20, scaled by cost factor:
        // 10 per second with factor 1 is 0.5 per tick.
        float drain = ((Double) VoileConfig.CFG.reverseDrainPerSecond.get()).floatValue() / 20f
                * Bonuses.costFactor(p);
        // When consume fails the healing for that tick is skipped and the loop stops; the player
        // must turn it on again.
        if (!energy.consume(drain)) {
            REVERSING.remove(player.m_20148_());
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11937_,
                    SoundSource.PLAYERS, 0.4f, 1.8f);
            return;
        }
        // Healing is proportional to energy drained: 0.5 drain × 2 heal per energy × rate 1 ×
        // factor 1.5 heals 1.5 per tick.
        float healed = drain * ((Double) VoileConfig.CFG.reverseHealPerEnergy.get()).floatValue()
                * Skills.reverseRate(p) * Bonuses.reverseHealFactor(p);
        // Energy keeps draining at full health; only the heal and the award are skipped.
        if (player.m_21223_() < player.m_21233_()) {
            player.m_5634_(healed);
            VoileAdvancements.award(player, "inversion");
        }

        double radius = Skills.reverseRadius(p);
        // A radius of zero or less means the skill has no area healing.
        if (radius > 0) {
            AABB zone = player.m_20191_().m_82400_(radius);
            // Targets are living entities in the box other than the caster, limited by the filter
            // to players, or entities whose team check against the caster passes; the box grows
            // the caster's bounding box by the radius on every side, so it is a cube, not a
            // sphere.
            for (LivingEntity ally : player.m_284548_().m_6443_(LivingEntity.class, zone,
                    e -> e != player && e.m_6084_()
                            && (e instanceof Player || (e.m_5647_() != null && e.m_7307_(player))))) {
                // Allies receive 60% of the caster's heal: 1.5 becomes 0.9. They are healed even
                // when the caster is at full health.
                ally.m_5634_(healed * 0.6f);
            }
        }

        ServerLevel level = player.m_284548_();
        // Particles every third tick and sound every 20 ticks keep the effect visible without
        // spawning every tick.
        if (player.f_19797_ % 3 == 0) {
            level.m_8767_(new DustParticleOptions(BLOOD, 1.4f), player.m_20185_(), player.m_20186_() + 1,
                    player.m_20189_(), 6, 0.4, 0.7, 0.4, 0.02);
            level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.6,
                    player.m_20189_(), 1, 0.3, 0.2, 0.3, 0);
        }
        if (player.f_19797_ % 20 == 0) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 0.35f, 1.9f);
        }
    }

    /**
     * Vital Inversion: a lethal hit is cancelled instead, once per cooldown, leaving the player at
     * a third of their health with short-lived protective effects.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLethal(LivingDamageEvent event) {
        // Only server players are handled; other entities take damage normally.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only a hit that would bring health to zero or below counts: with 4 health a hit of 4
        // triggers, a hit of 3.9 does not.
        if (player.m_21223_() - event.getAmount() > 0) {
            return;
        }
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        if (p == null || !Skills.vitalInversion(p)) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        // LOWEST priority makes this handler run after other listeners, so it judges the damage
        // amount they have left.
        if (now < LETHAL_READY.getOrDefault(player.m_20148_(), Long.MIN_VALUE)) {
            return; // still cooling down: the hit goes through
        }
        // The hit is zeroed and health is then set to 30% of maximum, whatever it was: 20 max
        // health gives 6.
        event.setAmount(0);
        player.m_21153_(player.m_21233_() * 0.3f);
        // Both effects last 100 ticks, five seconds.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
        // The cooldown starts only when the save happens; a lethal hit during the cooldown is not
        // touched.
        LETHAL_READY.put(player.m_20148_(), now + (Integer) VoileConfig.CFG.vitalInversionCooldown.get());

        ServerLevel level = player.m_284548_();
        level.m_8767_(new DustParticleOptions(BLOOD, 3.0f), player.m_20185_(), player.m_20186_() + 1,
                player.m_20189_(), 80, 0.6, 1.0, 0.6, 0.1);
        level.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1,
                player.m_20189_(), 60, 0.5, 1.0, 0.5, 0.4);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        player.m_5661_(Component.m_237115_("voile.ability.vital")
                .m_130940_(ChatFormatting.DARK_RED), true);
        juiceAround(player, (byte) 4, 1f);
    }

    /**
     * Crouching still with the meditation skill: after a full second, the regen lock is cleared
     * and extra energy is restored every tick, up to the player's maximum.
     */
    private static void tickMeditation(ServerPlayer player, IVoileProgress p, ICursedEnergy energy) {
        // Still means crouching, horizontal speed squared below 1.0e-4, and the meditation skill.
        // Any tick failing this resets the counter, so the second must be unbroken.
        boolean still = player.m_6047_() && player.m_20184_().m_165925_() < 1.0e-4
                && Skills.meditates(p);
        if (!still) {
            MEDITATING.remove(player.m_20148_());
            return;
        }
        // merge starts the count at 1 and adds 1 per still tick; ticks 1 to 19 only count, so
        // gains begin on the twentieth.
        int ticks = MEDITATING.merge(player.m_20148_(), 1, Integer::sum);
        if (ticks < 20) {
            return;
        }
        // The regen lock is cleared every meditating tick, not only once.
        energy.setRegenLock(0);
        // Each tick adds regen per second × 4 / 20, so a second of meditation gives four times the
        // per-second regen: 5 per second becomes 1 per tick, 20 per second. The result is capped
        // at maximum energy.
        energy.setEnergy(Math.min(energy.getMaxEnergy(),
                energy.getEnergy() + Bonuses.regenPerSecond(p) * 4f / 20f));
        if (player.f_19797_ % 5 == 0) {
            player.m_284548_().m_8767_(new DustParticleOptions(GOLD, 1f), player.m_20185_(),
                    player.m_20186_() + 0.6, player.m_20189_(), 3, 0.3, 0.3, 0.3, 0.01);
        }
    }

    // ------------------------------------------------------------ ticking

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each domain advances once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // A domain whose tick returns false is removed here; this is the only place, besides
        // clear, that DOMAINS shrinks.
        DOMAINS.removeIf(d -> !d.tick());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server-side players is handled, so client copies never change this
        // state.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
        ICursedEnergy energy = VoileCapabilities.of(player).orElse(null);
        if (p == null || energy == null) {
            return;
        }
        // Order matters: reverse curse drains energy before meditation refills it, and the
        // returned soul then checks the resulting energy level.
        tickReverse(player, p, energy);
        tickMeditation(player, p, energy);
        tickSoulReturned(player, p, energy);

        // The state packet goes out every ten ticks, half a second, not every tick.
        if (player.f_19797_ % 10 == 0) {
            long now = player.m_9236_().m_46467_();
            // Remaining and total cooldowns, reverse state, domain time and technique charges.
            VoileNetwork.toPlayer(player, new PacketAbilityState(
                    (int) Math.max(0, DOMAIN_READY.getOrDefault(player.m_20148_(), 0L) - now),
                    (Integer) VoileConfig.CFG.domainCooldown.get(),
                    (int) Math.max(0, MAXIMUM_READY.getOrDefault(player.m_20148_(), 0L) - now),
                    Math.round(1800f * Skills.techniqueCooldownFactor(p)),
                    (int) Math.max(0, LETHAL_READY.getOrDefault(player.m_20148_(), 0L) - now),
                    REVERSING.contains(player.m_20148_()),
                    domainOf(player.m_20148_()) != null ? domainOf(player.m_20148_()).ticksLeft() : 0,
                    TechniqueState.chargesLeft(player, now, Skills.techniqueCharges(p)),
                    Skills.techniqueCharges(p)));
        }
    }

    /**
     * With the returned soul, a player whose energy is nearly full slowly heals, half a heart
     * every two seconds.
     */
    private static void tickSoulReturned(ServerPlayer player, IVoileProgress p, ICursedEnergy energy) {
        // Runs on every 40th tick of the player's tick count, two seconds apart.
        if (!Skills.soulReturned(p) || player.f_19797_ % 40 != 0) {
            return;
        }
        // Energy must be at least 95% of maximum: with 200 maximum, 190 or more.
        if (energy.getEnergy() < energy.getMaxEnergy() * 0.95f) {
            return;
        }
        if (player.m_21223_() >= player.m_21233_()) {
            return;
        }
        // One health point is half a heart.
        player.m_5634_(1f);
        player.m_284548_().m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.8,
                player.m_20189_(), 1, 0.2, 0.1, 0.2, 0);
    }

    // -------------------------------------------------------------- plumbing

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the running states are dropped at logout; cooldowns stay keyed by UUID and still
        // apply after reconnecting, until the server stops.
        REVERSING.remove(event.getEntity().m_20148_());
        MEDITATING.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static state would otherwise carry over into the next server started in the same
        // process.
        clear();
    }

    /** Closes every open domain and forgets all per-player state. */
    public static void clear() {
        // Each domain is closed before the list is cleared so its close logic runs.
        for (ActiveDomain d : DOMAINS) {
            d.close();
        }
        DOMAINS.clear();
        DOMAIN_READY.clear();
        MAXIMUM_READY.clear();
        LETHAL_READY.clear();
        REVERSING.clear();
        MEDITATING.clear();
    }

    /** Clears the player's domain, maximum technique and vital inversion cooldowns. */
    public static void clearCooldowns(ServerPlayer player) {
        // Leaves the swap cooldown held in TechniqueState untouched.
        DOMAIN_READY.remove(player.m_20148_());
        MAXIMUM_READY.remove(player.m_20148_());
        LETHAL_READY.remove(player.m_20148_());
    }

    /**
     * Shared refusal feedback: a grey status message plus a quiet sound, no state change.
     */
    private static void refuse(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_GRAY), true);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11937_,
                SoundSource.PLAYERS, 0.35f, 1.8f);
    }

    /** A hidden two-second effect applied on opening the domain. */
    private static void push(ServerPlayer player) {
        // Duration 40 ticks is the two seconds; the two false flags keep it hidden.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 3, false, false));
    }

    /**
     * Sends a PacketJuice carrying the kind and power at the source's position through
     * VoileNetwork.juiceAround; the kind byte is 2 for the domain, 3 for the maximum technique and
     * 4 for vital inversion.
     */
    private static void juiceAround(ServerPlayer source, byte kind, float power) {
        VoileNetwork.juiceAround(source,
                new PacketJuice(kind, power,
                        source.m_20185_(), source.m_20186_(), source.m_20189_()));
    }
}
