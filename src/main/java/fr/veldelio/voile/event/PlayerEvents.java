package fr.veldelio.voile.event;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.VoileMod;
import fr.veldelio.voile.capability.CursedEnergyProvider;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.capability.VoileProgressProvider;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.oath.OathDisplay;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.technique.TechniqueEffects;
import fr.veldelio.voile.world.VoileData;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Attache la capacité d'énergie maudite, synchronise au joueur, fait tourner
 * la régénération et contrôle la consommation du Flux (y compris au sprint).
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class PlayerEvents {
    private static final ResourceLocation KEY = new ResourceLocation("voile", "cursed_energy");
    private static final ResourceLocation PROGRESS_KEY = new ResourceLocation("voile", "progress");

    /** Couleur de l'aura de Flux quand l'énergie est au repos. */
    private static final Vector3f AURA = new Vector3f(0.22f, 0.33f, 0.70f);
    /** Aura pendant l'Éveil : l'or. */
    private static final Vector3f AURA_AWAKENED = new Vector3f(0.83f, 0.66f, 0.24f);

    /** Accélération temporaire du sprint quand le Flux est actif. */
    private static final UUID SPRINT_BOOST_ID = UUID.fromString("7c1f4a6e-2b90-4d55-9a31-0e6d8b7f4c12");

    private PlayerEvents() {
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player)) {
            return;
        }
        // Checked first so no second provider is attached when the capability is already present
        // on the entity.
        if (!event.getObject().getCapability(VoileCapabilities.CURSED_ENERGY).isPresent()) {
            event.addCapability(KEY, new CursedEnergyProvider());
        }
        if (!event.getObject().getCapability(VoileCapabilities.PROGRESS).isPresent()) {
            event.addCapability(PROGRESS_KEY, new VoileProgressProvider());
        }
    }

    /** Recopie la capacité au clonage (mort, retour du nether). */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Sans cet appel, les capabilities du joueur d'origine restent
        // invalidées et LazyOptional.cast() retourne empty pour chacune.
        event.getOriginal().reviveCaps();

        // Progression absente sur le joueur d'origine : on le signale, sinon
        // elle serait perdue sans trace.
        if (VoileCapabilities.progressOf(event.getOriginal()).isEmpty()) {
            VoileMod.LOG.error(
                    "Progression illisible sur le joueur d'origine de {} : rien n'a ete recopie vers le clone",
                    event.getEntity().m_36316_().getName());
        }
        // Energy is copied first and only then reset on death; swapping the order would let
        // copyFrom overwrite the full energy and the cleared Awakening and chain.
        VoileCapabilities.of(event.getOriginal()).ifPresent(old -> VoileCapabilities.of(event.getEntity())
                .ifPresent(fresh -> {
                    fresh.copyFrom(old);
                    if (event.isWasDeath()) {
                        // Mort : reprise à plein Flux, sans Éveil.
                        fresh.setEnergy(fresh.getMaxEnergy());
                        fresh.setAwakening(0);
                        fresh.setBlackFlashChain(0);
                    }
                }));
        // Progress is copied whole on both death and dimension return, unlike energy, which is
        // reset on death.
        VoileCapabilities.progressOf(event.getOriginal())
                .ifPresent(old -> VoileCapabilities.progressOf(event.getEntity()).ifPresent(fresh -> fresh.copyFrom(old)));
        // Symétrique à reviveCaps : libère les capabilities du joueur d'origine.
        event.getOriginal().invalidateCaps();
    }

    /** Synchronisation à la connexion. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        sync(event.getEntity());
        // Règle une éventuelle dette de technique laissée pendant l'absence.
        settleDebt(event.getEntity());
        refreshOathDisplay(event.getEntity());
    }

    /** L'affichage de serment se recharge à la connexion et au respawn. */
    private static void refreshOathDisplay(Player player) {
        if (player instanceof ServerPlayer sp) {
            VoileCapabilities.progressOf(sp).ifPresent(p -> OathDisplay.refresh(sp, p));
        }
    }

    /** À la déconnexion, nettoie l'affichage de serment et les effets de technique. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only a ServerPlayer holds oath display and technique state to clear.
        if (event.getEntity() instanceof ServerPlayer sp) {
            OathDisplay.clear(sp);
            TechniqueEffects.forget(sp);
        }
    }

    private static void settleDebt(Player player) {
        // With no server there is no saved world data to read the debt from.
        if (!(player instanceof ServerPlayer sp) || sp.m_20194_() == null) {
            return;
        }
        String technique = VoileData.get(sp.m_20194_()).claimOwed(sp.m_20148_());
        if (technique.isEmpty()) {
            return; // pas de dette : cas ordinaire
        }
        Technique t = Technique.byId(technique);
        if (t == Technique.NONE) {
            return; // dette illisible : on ne touche pas à la progression
        }
        VoileCapabilities.progressOf(sp).ifPresent(p -> {
            p.setTechnique(t); // réassignation forcée
            // sync() only sends the energy capability, so the forced technique needs its own
            // progress packet, or the client keeps the old one until some later progress sync.
            VoileNetwork.toPlayer(sp, new PacketSyncProgress(p));
            sp.m_213846_(
                    Component.m_237115_("voile.boss.collectionneur.returns").m_130940_(ChatFormatting.GOLD));
        });
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn resyncs energy and the oath display but does not settle the debt, unlike login.
        sync(event.getEntity());
        refreshOathDisplay(event.getEntity());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        sync(event.getEntity());
    }

    private static void sync(Player player) {
        if (player instanceof ServerPlayer sp) {
            VoileCapabilities.of(sp).ifPresent(cap -> VoileNetwork.syncTo(sp, cap));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, on the server, at the end phase only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        ICursedEnergy cap = VoileCapabilities.of(player).orElse(null);
        IVoileProgress prog = VoileCapabilities.progressOf(player).orElse(null);
        // Both capabilities are required; without either, nothing below runs, including the sprint
        // boost update.
        if (cap == null || prog == null) {
            return;
        }

        fr.veldelio.voile.VoileConfig cfg = fr.veldelio.voile.VoileConfig.CFG;
        boolean dirty = false;
        cursedCards(player, prog);
        curseSight(player, prog);

        // Décomptage de l'Éveil.
        if (cap.getAwakening() > 0) {
            cap.setAwakening(cap.getAwakening() - 1);
            // Reaching zero forces an immediate sync so the client sees Awakening end at once
            // rather than up to 5 ticks later.
            if (cap.getAwakening() == 0) {
                dirty = true;
            }
        }

        boolean sprintBoost = false;
        if (cap.isFluxActive()) {
            // Coût continu du Flux, réduit par les bonus et le talent de Flux.
            boolean sprinting = player.m_20142_();
            // The upkeep talent can at most halve the cost. With costFactor 1 and a reduction of
            // 0.8, max(0.5, 0.2) gives 0.5.
            float reduction = Bonuses.costFactor(prog)
                    * Math.max(0.5f, 1f - fr.veldelio.voile.skill.Skills.fluxUpkeepReduction(prog));
            // The config is per second and a tick is 1/20 s. With 4 per second and a factor of 1,
            // drain is 0.2 per tick, and sprinting adds its own per-second cost scaled the same
            // way.
            float drain = (float) cfg.fluxCostPerSecond.get().doubleValue() / 20f * reduction;
            if (sprinting) {
                drain += (float) cfg.sprintCostPerSecond.get().doubleValue() / 20f * reduction;
            }
            // If the tick's drain cannot be paid, Flux shuts off and sprintBoost stays false, so
            // the speed modifier is dropped in this same tick.
            if (!cap.consume(drain)) {
                // Énergie épuisée : bascule automatique off.
                cap.setFluxActive(false);
                // Et le chrono de la détente s'oublie.
                cap.setFluxPressTick(Long.MIN_VALUE);
                dirty = true;
            } else {
                // The boost only follows a tick whose drain was actually paid.
                sprintBoost = sprinting;
                // Aura every 3 ticks, trail every 2 while sprinting, to limit the particle count.
                if (player.f_19797_ % 3 == 0) {
                    auraTick(player, cap);
                }
                if (sprinting && player.f_19797_ % 2 == 0) {
                    sprintTrail(player, cap);
                }
            }
        } else if (cap.getRegenLock() > 0) {
            // The lock can drop below zero when the reduction overshoots; the > 0 test above
            // treats any negative value as unlocked.
            cap.setRegenLock(cap.getRegenLock() - 1 - fr.veldelio.voile.skill.Skills.regenLockReduction(prog) / 2);
        } else if (cap.getEnergy() < cap.getMaxEnergy()) {
            // Regeneration runs only with Flux off and no lock. Every multiplier compounds:
            // Awakening, Second Souffle, world rules, oath and exam.
            float factor = cap.getAwakening() > 0 ? (float) cfg.awakeningRegenFactor.get().doubleValue() : 1f;
            // Second Souffle : sous 30 % de PV, la régénération d'énergie double.
            if (prog.stacks(fr.veldelio.voile.progress.Card.SECOND_SOUFFLE) > 0
                    && player.m_21223_() < player.m_21233_() * 0.3f) {
                factor *= 2f;
            }
            factor *= fr.veldelio.voile.worldevent.VoileRules.energyRegen();
            factor *= fr.veldelio.voile.oath.Oaths.energyRegen(prog);
            factor *= fr.veldelio.voile.grade.ExamManager.energyRegenFactor(player);
            // With 2 per second and a factor of 1 this adds 0.1 per tick; with Second Souffle
            // below 30% health it adds 0.2.
            cap.setEnergy(cap.getEnergy() + (Bonuses.regenPerSecond(prog) / 20f) * factor);
        }

        // Le sprint boost suit l'état du Flux, et se relâche dès qu'il
        // s'éteint (les attributs ne se nettoient pas tout seuls).
        updateSprintBoost(player, sprintBoost);

        // Synchronisation périodique (légère) ou immédiate sur changement d'état.
        if (dirty || player.f_19797_ % 5 == 0) {
            VoileNetwork.syncTo(player, cap);
        }
    }

    /** Applique/relâche l'accélération de sprint liée au Flux (idempotent). */
    private static void updateSprintBoost(ServerPlayer player, boolean wantBoost) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        AttributeModifier existing = speed.m_22111_(SPRINT_BOOST_ID);
        if (!wantBoost) {
            if (existing != null) {
                speed.m_22120_(SPRINT_BOOST_ID);
            }
            return;
        }
        double target = VoileConfig.CFG.sprintSpeedBonus.get();
        // The exact comparison with the config value means a changed setting replaces the modifier
        // on the next tick.
        if (existing != null && existing.m_22218_() == target) {
            return; // déjà au bon niveau : rien à toucher
        }
        if (existing != null) {
            // Removed before re-adding because a modifier with the same id cannot be applied
            // twice.
            speed.m_22120_(SPRINT_BOOST_ID);
        }
        // MULTIPLY_TOTAL scales the final speed: a target of 0.2 gives 1.2 times the speed.
        speed.m_22118_(
                new AttributeModifier(SPRINT_BOOST_ID, "voile.sprint", target, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /** Effets des cartes maudites : Yeux cousus et Le Marché (serveur). */
    private static void cursedCards(ServerPlayer player, IVoileProgress prog) {
        Card cards = fr.veldelio.voile.progress.Card.YEUX_COUSUS;
        // The effect lasts 60 ticks but is reapplied every 40, so it stays on without a gap while
        // exposure lasts.
        if (prog.stacks(cards) > 0 && player.f_19797_ % 40 == 0) {
            // En plein jour, à ciel ouvert : cécité brève.
            boolean exposed = player.m_9236_().m_46461_() && player.m_9236_().m_45527_(player.m_20183_());
            if (exposed) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, true, false));
            }
        }
        Card marche = fr.veldelio.voile.progress.Card.LE_MARCHE;
        // 1200 ticks is one minute, and the roll below 0.01 makes the seizure fire on about 1% of
        // those minutes.
        if (prog.stacks(marche) > 0 && player.f_19797_ % 1200 == 0
                && player.m_217043_().m_188501_() < 0.01f) {
            // Crise rare : 1 % de chance à chaque minute.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 3));
            player.m_5661_(
                    Component.m_237115_("voile.card.le_marche.seizure").m_130940_(ChatFormatting.DARK_RED), true);
        }
    }

    /** Les malédictions autour du joueur deviennent visibles (serveur). */
    private static void curseSight(ServerPlayer player, IVoileProgress prog) {
        double range = fr.veldelio.voile.skill.Skills.curseSight(prog);
        // A range of zero or less means the skill is absent. The 60-tick effect below outlasts the
        // 40-tick period, so it stays on.
        if (range <= 0 || player.f_19797_ % 40 != 0) {
            return;
        }
        for (fr.veldelio.voile.entity.Curse curse : player.m_284548_().m_6443_(
                fr.veldelio.voile.entity.Curse.class, player.m_20191_().m_82400_(range),
                e -> e.m_6084_())) {
            curse.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false));
        }
    }

    /** Trainée d'énergie discrète derrière le joueur qui court Flux actif. */
    private static void sprintTrail(ServerPlayer player, ICursedEnergy cap) {
        // The cast holds because a ServerPlayer is always in a server level.
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) player.m_9236_();
        net.minecraft.world.phys.Vec3 pos = player.m_20182_();
        Vector3f color = cap.getAwakening() > 0 ? AURA_AWAKENED : AURA;
        level.m_8767_(new DustParticleOptions(color, 1.3f), pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_, 4, 0.2, 0.08, 0.2, 0);
    }

    /** Aura permanente mais discrète : quelques particules, seulement si le Flux coule. */
    private static void auraTick(ServerPlayer player, ICursedEnergy cap) {
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) player.m_9236_();
        net.minecraft.world.phys.Vec3 pos = player.m_20182_();
        Vector3f color = cap.getAwakening() > 0 ? AURA_AWAKENED : AURA;
        level.m_8767_(new DustParticleOptions(color, 0.9f), pos.f_82479_,
                pos.f_82480_ + player.m_20206_() * 0.45, pos.f_82481_, 3, 0.35, 0.55, 0.35, 0);
    }
}
