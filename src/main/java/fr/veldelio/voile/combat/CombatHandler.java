package fr.veldelio.voile.combat;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.item.CursedToolItem;
import fr.veldelio.voile.network.PacketDamageNumber;
import fr.veldelio.voile.network.PacketJuice;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.skill.Skills;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * <b>Le cœur du combat</b> — là où Voile répond en mêlée.
 * <ul>
 *   <li><b>Frapper</b> : un coup porté dans le Flux consomme de l'énergie (ou des PV) et
 *       inflige des dégâts amplifiés ; dans la fenêtre du <b>Coup Noir</b>, le coup détone.</li>
 *   <li><b>Encaisser</b> : un joueur dans le Flux réduit le coup subi, peut le renvoyer en
 *       ronces et récupérer de l'énergie.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class CombatHandler {

    /** Couleur du Flux (bleu profond) pour les effets manuels. */
    private static final Vector3f FLUX_BLUE = new Vector3f(0.18f, 0.29f, 0.62f);

    /**
     * Coup Noir « perçant » posé sur une cible : {@code raw} est le dégât capturé à la fin du
     * {@link LivingHurtEvent}, {@code share} la part de ce qui a été absorbé ensuite qui est rendue.
     */
    private record Pierce(long tick, float share, float raw) {}
    private static final Map<UUID, Pierce> PIERCE = new HashMap<>();

    /** ① Adaptation : dernière source de dégât encaissée par joueur (joueur → id de la source). */
    private static final Map<UUID, String> ADAPT_TYPE = new HashMap<>();
    /** ① Adaptation : combien d'encaissements successifs de cette même source. */
    private static final Map<UUID, Integer> ADAPT_COUNT = new HashMap<>();
    /** Tick du dernier coup renforcé porté par un attaquant. */
    private static final Map<UUID, Long> ENHANCED = new HashMap<>();

    /**
     * ⑤ Chiffres colorés : genre du prochain « dégâts subis » d'une cible — saisi au moment du
     * coup, lu au {@link LivingDamageEvent}, {@code tick} pour rester frais.
     */
    /** {@code kind} = 0 coup direct · 1 renforcé · 2 Coup Noir · 3 indirect. */
    private record Kind(long tick, byte kind) {}
    private static final Map<UUID, Kind> NUMBER_KIND = new HashMap<>();

    /**
     * Le coût payé par le dernier coup renforcé d'un attaquant. {@code health} distingue
     * un coût payé en PV d'un coût payé en énergie.
     */
    private record Strike(float amount, boolean health) {}
    private static final Map<UUID, Strike> LAST_STRIKE = new HashMap<>();

    private CombatHandler() {}

    /** Côté serveur uniquement : d'abord encaisser (victime joueur), puis frapper (attaquant joueur). */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Defense runs before offense, so the victim's reductions scale the raw hit and the
        // attacker's multipliers apply on top. Both are products, so the order only matters where
        // execution replaces the amount outright.
        LivingEntity victim = event.getEntity();
        Level level = victim.m_9236_();
        // Client-side events are ignored. Every map and capability write below is server state.
        if (level.f_46443_) return;
        defense(event, victim, level);
        offense(event, victim, level);
    }

    // Encaisser : un joueur dans le Flux absorbe une part du coup subi…
    private static void defense(LivingHurtEvent event, LivingEntity victim, Level level) {
        if (!(victim instanceof ServerPlayer player)) return;
        ICursedEnergy cap = VoileCapabilities.of(player).orElse(null);
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (cap == null || progress == null) return;
        // The hurt tick is recorded for every hit, even when the Flux is inactive or the damage
        // ends up zero.
        cap.setLastHurtTick(level.m_46467_());
        // Améliorations permanentes : facteur de dégâts subis.
        float taken = Bonuses.damageTakenFactor(progress);
        // The permanent damage-taken factor applies even outside the Flux, and before adaptation.
        if (taken != 1f) event.setAmount(event.getAmount() * taken);
        // ① Adaptation : un coup répété d'une même source s'amortit.
        adaptation(event, player, progress);
        if (!cap.isFluxActive()) return;
        VoileConfig c = VoileConfig.CFG;

        // Reduction is capped at 0.85, so at least 15% of the hit always passes. For example, a
        // config value of 0.6 plus a 0.4 bonus gives 0.85, not 1.0.
        float reduction = Math.min(0.85f,
                (float) (double) c.fluxDamageReduction.get() + Skills.fluxReductionBonus(progress));
        event.setAmount(event.getAmount() * (1f - reduction));

        // Carte Contre-Poids : des ronces renvoient une part du coup sur l'attaquant.
        float thorns = progress.stacks(Card.CONTRE_POIDS) * 0.20f
                + Bonuses.thornsFraction(progress);
        // Thorns are computed on the already reduced amount. For example, 10 damage left with two
        // Contre-Poids stacks (0.40) sends 4 back to the attacker.
        if (thorns > 0f && event.getSource().m_7639_() instanceof LivingEntity attacker) {
            attacker.m_6469_(player.m_269291_().m_269374_(player), event.getAmount() * thorns);
        }

        // Carte Riposte : encaisser un coup rend de l'énergie.
        float refund = (progress.stacks(Card.RIPOSTE) > 0 ? 6f : 0f) + Bonuses.fluxRefund(progress);
        if (refund > 0f) {
            // Refunded energy is clamped to the maximum; it never overflows.
            cap.setEnergy(Math.min(cap.getMaxEnergy(), cap.getEnergy() + refund));
        }

        Vec3 p = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5, 0);
        ((ServerLevel) level).m_8767_(new DustParticleOptions(FLUX_BLUE, 1.1f),
                p.f_82479_, p.f_82480_, p.f_82481_, 12, 0.35, 0.5, 0.35, 0.01);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11738_, SoundSource.PLAYERS, 0.25f, 1.9f);
        // Sent after the energy change so the client sees the refund.
        VoileNetwork.syncTo(player, cap);
    }

    /** ① Adaptation : à partir du troisième coup successif d'une même source, le dégât tombe à 40 %. */
    private static void adaptation(LivingHurtEvent event, ServerPlayer player, IVoileProgress progress) {
        // Without the card, nothing is tracked, and the stored source and count stay as they were.
        if (progress.stacks(Card.ADAPTATION) <= 0) return;
        String type = event.getSource().m_19385_();
        UUID id = player.m_20148_();
        // Sources are compared by id string. Any different source restarts the count at 1. The
        // count only resets that way, never over time.
        if (type.equals(ADAPT_TYPE.get(id))) {
            int count = ADAPT_COUNT.merge(id, 1, Integer::sum);
            // Three hits of 10 from the same source give 10, 10, then 4, and every later repeat
            // stays at 40%.
            if (count >= 3) event.setAmount(event.getAmount() * 0.4f);
        } else {
            ADAPT_TYPE.put(id, type);
            ADAPT_COUNT.put(id, 1);
        }
    }

    // Frapper : l'attaquant doit être un joueur dans la fenêtre Flux.
    private static void offense(LivingHurtEvent event, LivingEntity victim, Level level) {
        // Hits whose direct entity is not the attacker (projectiles, for example) are not
        // amplified.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        // Seuls les coups portés directement par l'attaquant sont amplifiés.
        if (event.getSource().m_7640_() != attacker) return;
        ICursedEnergy cap = VoileCapabilities.of(attacker).orElse(null);
        IVoileProgress progress = VoileCapabilities.progressOf(attacker).orElse(null);
        if (cap == null || progress == null) return;
        if (!cap.isFluxActive()) return;

        VoileConfig c = VoileConfig.CFG;
        long now = level.m_46467_();

        // Outside the Coup Noir window, the hit passes unchanged and nothing is paid.
        if (!BlackFlash.windowOpen(cap, progress, now)) return;
        // Coût du coup, modulé par les bonus, l'éveil et l'outil maudit tenu.
        float costFactor = Bonuses.costFactor(progress)
                * (cap.getAwakening() > 0 ? (float) (double) c.awakeningCostFactor.get() : 1f);
        if (CursedToolItem.heldBy(attacker) != null) {
            // The held-tool discount can never cut this factor below 20%, whatever the skill
            // returns.
            costFactor *= Math.max(0.2f, 1f - Skills.cursedStrikeDiscount(progress));
        }
        float cost = (float) (double) c.strikeCost.get() * costFactor;
        // ④ Le coût peut se payer en points de vie.
        if (!pay(attacker, cap, progress, cost)) return;
        // The payment mode is stored with the cost, so refundStrike uses the same mode even if the
        // bonus changes in between.
        LAST_STRIKE.put(attacker.m_20148_(), new Strike(cost, Bonuses.payTechniquesInHealth(progress)));

        // Puissance maudite : dépend des PV restants et de la nuit.
        float healthFraction = attacker.m_21223_() / Math.max(1f, attacker.m_21233_());
        boolean night = !level.m_46461_();
        float power = Bonuses.cursedDamage(progress, healthFraction, night);
        float amount = event.getAmount()
                * (float) (double) c.strikeMultiplier.get()
                * (1f + Skills.strikeBonus(progress))
                * power;

        boolean blackFlash = (Skills.blackBody(progress) && cap.getAwakening() > 0)
                || BlackFlash.roll(attacker, cap, progress, now);
        // La pression du Flux n'arme qu'un seul coup, réussi ou non.
        cap.setFluxPressTick(Long.MIN_VALUE);
        ENHANCED.put(attacker.m_20148_(), now);
        if (blackFlash) {
            amount *= (float) (double) c.blackFlashMultiplier.get();
            amount *= 1f + Skills.blackFlashDamageBonus(progress);
            // The chain count is read before detonate, so it is the stored chain plus this hit.
            amount *= Bonuses.chainMultiplier(progress, cap.getBlackFlashChain() + 1);
            BlackFlash.detonate(attacker, victim, cap, progress, (ServerLevel) level);
            // ② Coup Noir perçant : 50 % (75 % avec le bonus) de l'absorption est rendue.
            markPierce(victim, Bonuses.pierces(progress) ? 0.75f : 0.5f);
        } else {
            enhancedStrikeFeedback(attacker, victim, (ServerLevel) level);
        }
        // Exécution : sous 15 % de PV, une cible non-joueur est achevée.
        float splashAmount = amount;
        if (Skills.executes(progress) && victim.m_21223_() <= victim.m_21233_() * 0.15f
                && !(victim instanceof ServerPlayer)) {
            // Execution replaces everything computed so far with ten times max health. The 15%
            // test uses health before this hit lands.
            amount = victim.m_21233_() * 10f;
            level.m_5594_(null, victim.m_20183_(),
                    SoundEvents.f_12313_, SoundSource.PLAYERS, 1.2f, 0.5f);
        }
        // Le coup touche aussi les créatures proches.
        splash(attacker, victim, progress, splashAmount, (ServerLevel) level);
        event.setAmount(amount);
        // ⑤ Chiffre coloré : le genre accompagne le dégât jusqu'au LivingDamageEvent.
        NUMBER_KIND.put(victim.m_20148_(), new Kind(now, blackFlash ? (byte) 2 : (byte) 1));
        VoileNetwork.toPlayer(attacker, new PacketJuice((byte) 0,
                blackFlash ? 1.6f : 1.0f, victim.m_20185_(), victim.m_20186_(), victim.m_20189_()));

        // Le coup repousse la cible dans la direction du regard de l'attaquant.
        float yaw = attacker.m_146908_() * 0.017453292f;
        victim.m_147240_((double) c.strikeKnockback.get() * (1.0 + Skills.knockbackBonus(progress)),
                Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
        VoileNetwork.syncTo(attacker, cap);
    }

    /**
     * Paie un coup maudit : ④ si les techniques se paient en PV, le coût se prélève en PV
     * (0,12 PV par point d'énergie), sinon en énergie. Renvoie si le coup est permis —
     * en PV, il doit rester plus d'un PV au-dessus du coût.
     */
    public static boolean pay(ServerPlayer player, ICursedEnergy cap, IVoileProgress progress, float cost) {
        if (Bonuses.payTechniquesInHealth(progress)) {
            float toll = cost * 0.12f;
            // With a cost of 50 the toll is 6 HP. The strike needs more than 7 HP, so at least 1
            // HP always remains.
            if (player.m_21223_() <= toll + 1f) return false;   // jamais le coup de grâce
            player.m_21153_(player.m_21223_() - toll);
            return true;
        }
        return cap.consume(cost);
    }

    /** Onde qui blesse les créatures proches de la cible (hors joueurs). */
    private static void splash(ServerPlayer attacker, LivingEntity victim, IVoileProgress progress,
                               float amount, ServerLevel level) {
        float share = Skills.strikeSplash(progress);
        if (share <= 0f) return;
        // The box is the victim's bounds grown by 3 blocks on every side.
        AABB around = victim.m_20191_().m_82400_(3.0);
        for (LivingEntity other : level.m_6443_(LivingEntity.class, around,
                e -> e != victim && e != attacker && e.m_6084_() && !(e instanceof ServerPlayer))) {
            // dégâts magiques indirects : l'armure ne les réduit pas.
            other.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), amount * share);
        }
        Fx.shockwave(level, victim.m_20182_(), FLUX_BLUE, 3f);
        Vec3 p = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.4, 0);
        level.m_8767_(new DustParticleOptions(FLUX_BLUE, 1.8f),
                p.f_82479_, p.f_82480_, p.f_82481_, 16, 1.4, 0.4, 1.4, 0.02);
    }

    /**
     * ⑤ Chiffres colorés du combat : sur le dégât final, l'attaquant reçoit un paquet qui
     * affiche le chiffre, teinté selon le genre du coup. Un dégât quasi nul n'affiche rien.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamageNumbers(LivingDamageEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        // Values of 0.05 or less send no number and feed no panache.
        if (event.getAmount() <= 0.05f) return;
        // The mark is removed so it serves a single damage event. A stale mark is dropped here as
        // well.
        Kind marked = NUMBER_KIND.remove(event.getEntity().m_20148_());
        // Un genre marqué juste avant est celui du coup ; sinon on le déduit.
        boolean frais = marked != null && event.getEntity().m_9236_().m_46467_() - marked.tick() <= 1L;
        // With no fresh mark, a direct hit counts as kind 0 and anything else as kind 3.
        byte kind = frais ? marked.kind()
                : event.getSource().m_7640_() == attacker
                        ? (byte) 0 : (byte) 3;
        LivingEntity victim = event.getEntity();
        VoileNetwork.toPlayer(attacker, new PacketDamageNumber(
                victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.85, victim.m_20189_(),
                event.getAmount(), kind));
        // ⑥ Panache : un coup sur un ennemi ou un joueur nourrit le panache.
        boolean compte = victim instanceof Enemy || victim instanceof Player;
        // Kind 3, or a victim that is neither an enemy nor a player, passes a null gesture.
        Panache.geste(attacker, !compte ? null : switch (kind) {
            case 0 -> Panache.Geste.COUP;
            case 1 -> Panache.Geste.FRAPPE;
            case 2 -> Panache.Geste.COUP_NOIR;
            default -> null;
        });
    }

    /** ⑥ Panache subi : un coup encaissé (≥ 1 PV) est signalé au panache. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPanachePunished(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getAmount() >= 1.0f) {
            Panache.encaisse(player);
        }
    }

    /** Mise à mort : signal au tueur, panache, carte Sillage et soin au kill. */
    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        LivingEntity victim = event.getEntity();
        VoileNetwork.toPlayer(killer, new PacketJuice((byte) 1, 1.0f,
                victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_()));
        // ⑥ Panache : achever un ennemi sans propriétaire nourrit le panache.
        if (victim instanceof Enemy && !victim.getPersistentData().m_128403_("VoileOwner")) {
            Panache.geste(killer, Panache.Geste.MISE_A_MORT);
        }
        VoileCapabilities.progressOf(killer).ifPresent(progress -> {
            // Carte Sillage : achever donne de l'absorption.
            if (progress.stacks(Card.SILLAGE) > 0) {
                // Lasts 80 ticks (4 s) at amplifier 1, with particles hidden.
                killer.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 80, 1, false, false));
            }
            // ④ Le kill rend des PV.
            float heal = Bonuses.killHeal(progress);
            // Nothing is healed when the killer is already at full health.
            if (heal > 0f && killer.m_21223_() < killer.m_21233_()) {
                killer.m_5634_(heal);
            }
        });
    }

    /**
     * ② Coup perçant : la part {@code share} de ce que l'absorption a retiré au dégât capturé
     * en fin de hurt est rendue au dégât final.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDamage(LivingDamageEvent event) {
        Pierce marked = PIERCE.remove(event.getEntity().m_20148_());
        // The mark is consumed whether or not it applies. It is only valid in its own tick or the
        // next.
        if (marked == null || event.getEntity().m_9236_().m_46467_() - marked.tick() > 1) return;
        // raw stays at -1 until capturePierce sees a hurt event in the marking tick.
        if (marked.raw() <= 0f) return;                  // raw pas encore capturé : rien à préserver
        float absorbed = marked.raw() - event.getAmount();
        if (absorbed <= 0f) return;                      // absorption nulle : rien perdu, rien à rendre
        // For example, raw 20 and 12 left after absorption means 8 absorbed; with a 0.5 share the
        // final damage is 16.
        event.setAmount(event.getAmount() + absorbed * marked.share());
    }

    /** Carte SANG-FROID ou Flux actif : le recul est annulé ; sinon il peut être réduit. */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean steady = VoileCapabilities.progressOf(player)
                .map(p -> p.stacks(Card.SANG_FROID) > 0 || Skills.alwaysSteady(p))
                .orElse(false);
        // Steady players lose all knockback, so the resistance below never applies to them.
        if (steady) {
            event.setCanceled(true);
            return;
        }
        VoileCapabilities.of(player).ifPresent(cap -> {
            if (cap.isFluxActive()) event.setCanceled(true);
        });
        // Une part du recul est résistée.
        if (!event.isCanceled()) {
            VoileCapabilities.progressOf(player).ifPresent(p -> {
                float resist = Bonuses.knockbackResist(p);
                if (resist > 0f) {
                    event.setStrength(event.getStrength() * (1f - resist));
                }
            });
        }
    }

    /** Un joueur tenant un outil maudit repousse plus loin les cibles qu'il frappe. */
    @SubscribeEvent
    public static void onKnockBackDealt(LivingKnockBackEvent event) {
        if (!(event.getEntity().m_21188_() instanceof ServerPlayer attacker)) return;
        if (CursedToolItem.heldBy(attacker) == null) return;
        VoileCapabilities.progressOf(attacker).ifPresent(p -> {
            double bonus = Skills.cursedKnockback(p);
            if (bonus <= 0.0) return;
            event.setStrength((float) (event.getStrength() * (1.0 + bonus)));
        });
    }

    /** Carte PIED-SUR : une chute de 8 blocs au plus est sans conséquence. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        boolean sureFooted = VoileCapabilities.progressOf(player)
                .map(p -> p.stacks(Card.PIED_SUR) > 0).orElse(false);
        // A fall of 8 blocks or less is cancelled entirely; longer falls only get the bonus factor
        // below.
        if (sureFooted && event.getDistance() <= 8f) {
            event.setCanceled(true);
            return;
        }
        // Les bonus amortissent la chute.
        VoileCapabilities.progressOf(player).ifPresent(p -> {
            float factor = Bonuses.fallDamageFactor(p);
            if (factor < 1f) {
                event.setDamageMultiplier(event.getDamageMultiplier() * factor);
            }
        });
    }

    // ─── signaux de « frappe ressentie » ───────────────────────

    /** Retour d'un coup renforcé : advancement, slash, impact, particules et sons. */
    private static void enhancedStrikeFeedback(ServerPlayer attacker, LivingEntity victim, ServerLevel level) {
        VoileAdvancements.award(attacker, "frappe");
        Vec3 p = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.55, 0);
        Fx.slash(level, p, attacker.m_20154_(), FLUX_BLUE,
                (float) Math.max(1.2, victim.m_20205_() * 1.6));
        Fx.impact(level, p, FLUX_BLUE, 0.9f);
        level.m_8767_(new DustParticleOptions(FLUX_BLUE, 1.5f),
                p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.3, 0.3, 0.3, 0.05);
        level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 12, 0.2, 0.2, 0.2, 0.35);
        level.m_5594_(null, victim.m_20183_(),
                SoundEvents.f_12316_, SoundSource.PLAYERS, 0.9f, 0.7f);
        level.m_5594_(null, victim.m_20183_(),
                SoundEvents.f_11668_, SoundSource.PLAYERS, 0.18f, 1.7f);
    }

    /** Marque une cible pour le percement, avec la part par défaut (50 %). */
    public static void markPierce(LivingEntity victim) {
        markPierce(victim, 0.5f);
    }

    /** Marque une cible pour le percement : {@code share} de l'absorption sera rendue au prochain dégât. */
    public static void markPierce(LivingEntity victim, float share) {
        // raw starts at -1, meaning not yet captured.
        PIERCE.put(victim.m_20148_(), new Pierce(victim.m_9236_().m_46467_(), share, -1f));
    }

    /** Capture le dégât brut de la marque en fin de hurt, uniquement dans le tick de la marque. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void capturePierce(LivingHurtEvent event) {
        Pierce marked = PIERCE.get(event.getEntity().m_20148_());
        // Only a hurt event in the same tick as the mark captures raw, so an older mark can never
        // capture.
        if (marked != null && event.getEntity().m_9236_().m_46467_() == marked.tick()) {
            PIERCE.put(event.getEntity().m_20148_(),
                    new Pierce(marked.tick(), marked.share(), event.getAmount()));
        }
    }

    /** Rembourse le coût du dernier coup renforcé du joueur (PV ou énergie, selon le paiement). */
    public static void refundStrike(ServerPlayer player) {
        // Removed first, so a strike is refunded at most once.
        Strike strike = LAST_STRIKE.remove(player.m_20148_());
        if (strike == null) return;
        if (strike.health()) {
            // Même ratio que le paiement : 0,12 PV par point d'énergie.
            player.m_21153_(Math.min(player.m_21233_(),
                    player.m_21223_() + strike.amount() * 0.12f));
            return;
        }
        VoileCapabilities.of(player).ifPresent(cap -> {
            cap.setEnergy(Math.min(cap.getMaxEnergy(), cap.getEnergy() + strike.amount()));
            VoileNetwork.syncTo(player, cap);
        });
    }

    /** Vrai tandis que l'attaquant vient de porter un coup renforcé (ce tick ou le précédent). */
    public static boolean isEnhancedStrike(LivingEntity attacker) {
        Long marked = ENHANCED.get(attacker.m_20148_());
        // True for the strike tick and the next one only.
        return marked != null && attacker.m_9236_().m_46467_() - marked <= 1L;
    }

    // ─── caches ─────────────────────────────────────────────────

    public static void clear() {
        PIERCE.clear();
        NUMBER_KIND.clear();
        LAST_STRIKE.clear();
        ADAPT_TYPE.clear();
        ADAPT_COUNT.clear();
        ENHANCED.clear();
    }
}
