/*
 * Runs the server side of a technique cast. use checks the player's capabilities, a cursed tool
 * that can block the technique, and the cooldown and charges held by TechniqueState; it then may
 * make the cast free, pays the cost, and passes potency and range, scaled by the form, to cast.
 * cast reads the signature tiers once, plays the opening gesture and switches to one private
 * effect method, which reads the mode to widen, strengthen or quiet itself. Two pieces of static
 * state persist between calls: the per-player Maree phase map and the borrowing flag.
 */
package fr.veldelio.voile.technique;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.combat.CombatHandler;
import fr.veldelio.voile.combat.Panache;
import fr.veldelio.voile.contract.ContractBoard;
import fr.veldelio.voile.creation.Creation;
import fr.veldelio.voile.creation.CreationManager;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.item.CursedToolEvents;
import fr.veldelio.voile.item.CursedToolRank;
import fr.veldelio.voile.network.PacketSyncEnergy;
import fr.veldelio.voile.network.PacketTechniqueFired;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.oath.Oaths;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.sound.Sfx;
import fr.veldelio.voile.worldevent.EventHooks;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * Server-side effects of every technique, and the cost and cooldown paid
 * around a cast.
 */
public final class TechniqueEffects {

    // Colour accents, applied on top of each technique's intrinsic colour.
    private static final Vector3f BLUE = new Vector3f(0.22f, 0.33f, 0.70f);
    /**
     * Accent colours are red, green and blue components in the 0 to 1 range, the form
     * DustParticleOptions and the Fx helpers take; EMBER serves braise and burn, BLUE poussee,
     * echo and eclat.
     */
    private static final Vector3f EMBER = new Vector3f(0.85f, 0.35f, 0.08f);
    private static final Vector3f GREEN = new Vector3f(0.20f, 0.55f, 0.30f);
    private static final Vector3f VIOLET = new Vector3f(0.54f, 0.20f, 0.41f);
    private static final Vector3f GOLD = new Vector3f(0.83f, 0.66f, 0.24f);
    private static final Vector3f ROT = new Vector3f(0.54f, 0.60f, 0.23f);
    private static final Vector3f BLOOD = new Vector3f(0.64f, 0.12f, 0.25f);
    private static final Vector3f ARC = new Vector3f(0.77f, 0.42f, 0.88f);
    private static final Vector3f TIDE = new Vector3f(0.91f, 0.42f, 0.61f);
    private static final Vector3f AZUR = new Vector3f(0.56f, 0.91f, 1.00f);
    private static final Vector3f POURPRE = new Vector3f(0.45f, 0.13f, 0.62f);
    private static final Vector3f ECARLATE = new Vector3f(0.71f, 0.07f, 0.11f);
    private static final Vector3f OMBRE = new Vector3f(0.14f, 0.12f, 0.22f);
    private static final Vector3f IVOIRE = new Vector3f(0.95f, 0.91f, 0.79f);
    private static final Vector3f SANG = new Vector3f(0.48f, 0.07f, 0.15f);
    private static final Vector3f AMBRE = new Vector3f(0.95f, 0.63f, 0.24f);
    private static final Vector3f SUIE = new Vector3f(0.88f, 0.33f, 0.16f);
    private static final Vector3f GIVRE = new Vector3f(0.62f, 0.89f, 0.94f);
    private static final Vector3f AME = new Vector3f(0.50f, 0.71f, 0.66f);
    private static final Vector3f MIRE = new Vector3f(0.48f, 0.44f, 0.85f);
    private static final Vector3f TERRE = new Vector3f(0.55f, 0.42f, 0.23f);
    private static final Vector3f PRISME = new Vector3f(0.91f, 0.88f, 0.96f);
    private static final Vector3f FLOT = new Vector3f(0.18f, 0.50f, 0.55f);

    /**
     * Maree flips between pull and push; the phase is remembered per player.
     * Transient by design.
     */
    private static final Map<UUID, Boolean> MAREE_PHASE = new HashMap<>();

    /**
     * Holds only static members, so no instance is ever made.
     */
    private TechniqueEffects() {
    }

    public static final float MAXIMUM_COST = 45f;

    /**
     * 20 * 90 is 1800 ticks, which is 90 seconds at the game's 20 ticks per second.
     */
    public static final int MAXIMUM_COOLDOWN = 20 * 90;

    // Set while amour maudit casts a borrowed technique, so it cannot borrow again.
    private static boolean borrowing;

    /**
     * How a technique is cast.
     *
     * <ul>
     *   <li>{@link #NORMAL} — the usual effect, charged and paid for;</li>
     *   <li>{@link #LINGER} — the same effect, echoed shortly after the cast;</li>
     *   <li>{@link #MAXIMUM} — the unleashed form: wider, stronger, loud.</li>
     * </ul>
     */
    public enum Mode {
        /**
         * scale() triples only for MAXIMUM and loud() is false only for LINGER; reflux and
         * boogieWoogie do nothing at all for LINGER, and dixOmbres gives LINGER summons a shorter
         * life.
         */
        NORMAL, LINGER, MAXIMUM
    }

    /**
     * Casts the player's current technique, paying its cost.
     *
     * @return {@code true} if the technique was cast
     */
    public static boolean use(ServerPlayer player) {
        // Both capabilities are needed: progress holds the technique and skills, energy pays the
        // cost. If either is absent the cast fails before anything is paid or recorded.
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        ICursedEnergy energy = VoileCapabilities.of(player).orElse(null);
        if (progress == null || energy == null) return false;

        Technique tech = progress.getTechnique();
        // NONE means no technique is chosen, so the call fails quietly with no message or sound.
        if (tech == Technique.NONE) return false;

        // A blocking tool is checked before the cooldown, so a refused cast here neither spends a
        // charge nor starts a cooldown; the player only gets the action-bar message and a sound.
        if (CursedToolEvents.blocksOwnTechnique(player)) {
            player.m_5661_(
                    Component.m_237115_("voile.tool.isoh.blocked").m_130940_(ChatFormatting.DARK_GRAY),
                    true);
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_144242_, SoundSource.PLAYERS, 0.5f, 1.6f);
            return false;
        }

        // Game time in ticks serves as "now" for every TechniqueState call below, so the refusal
        // check, onCast and the client packet all measure against the same instant.
        long now = player.m_9236_().m_46467_();
        // The charge count comes from skills and is passed unchanged to canCast, onCast and
        // chargesLeft, so those calls agree on how many charges the player has.
        int charges = Skills.techniqueCharges(progress);
        if (!TechniqueState.canCast(player, now, charges)) {
            // announceRefusal decides whether this refusal is voiced, so the sound and message
            // appear only when it returns true. The remaining ticks are shown in seconds with one
            // decimal, e.g. 30 ticks gives "1.5".
            if (TechniqueState.announceRefusal(player, now)) {
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12443_, SoundSource.PLAYERS, 0.5f, 0.7f);
                player.m_5661_(
                        Component.m_237110_("voile.technique.cooldown",
                                String.format("%.1f", (float) TechniqueState.remaining(player, now) / 20f))
                                .m_130940_(ChatFormatting.DARK_GRAY),
                        true);
            }
            return false;
        }

        // An echo, or a world rule, makes the cast free: no cost and no cooldown.
        boolean free = player.m_217043_().m_188501_() < Skills.techniqueEcho(progress)
                || VoileRules.techniqueFree();

        // A chosen technique takes a form (see {@link Forme}).
        // A form multiplies the cost, the power, the reach and the cooldown.
        Forme forme = tech.forme(progress.getForme());

        // Cost — scaled by the configured factor while awakened.
        if (!free) {
            // awakeningCostFactor applies only while awakening is above zero; otherwise the factor
            // is 1 and the cost is unchanged.
            float awakened = energy.getAwakening() > 0
                    ? (float) VoileConfig.CFG.awakeningCostFactor.get().doubleValue() : 1f;
            // The cost is a plain product of factors. Example: base 10, bonus 0.9, skill 1.0, oath
            // 1.0, form 1.5, not awakened gives 10 * 0.9 * 1.0 * 1.0 * 1.5 * 1 = 13.5 energy.
            float cost = tech.cost()
                    * Bonuses.costFactor(progress)
                    * Skills.techniqueCostFactor(progress)
                    * Oaths.techniqueCost(progress)
                    * forme.costFactor()
                    * awakened;
            // If CombatHandler.pay refuses, nothing has been cast or recorded yet, so the call
            // returns false after a sound and the player keeps their cooldown and charges.
            if (!CombatHandler.pay(player, energy, progress, cost)) {
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11937_, SoundSource.PLAYERS, 0.4f, 1.6f);
                return false;
            }
        }

        // Potency and range are computed without the form here; the form's power and range factors
        // are applied only in the cast call, so the linger echo below gets the unformed values.
        var level = player.m_284548_();
        float potency = potency(player, progress);
        float range = Skills.techniqueRange(progress);
        // The six-argument overload is used so illimite receives the form the player chose rather
        // than the TRAIT default.
        cast(player, level, tech, potency * forme.powerFactor(),
                range * forme.rangeFactor(), Mode.NORMAL, forme);
        // These hooks run after the effect for free and paid casts alike, so an echoed cast still
        // counts as a gesture, for contracts and for world events.
        Panache.geste(player, Panache.Geste.TECHNIQUE);
        ContractBoard.onTechnique(player);
        EventHooks.onTechniqueCast(player);

        if (!free) {
            // The cooldown is rounded after all factors: base 200 ticks with skill 0.8, bonus 0.9
            // and form 1.25 gives round(200 * 0.8 * 0.9 * 1.25) = 180 ticks.
            int cooldown = Math.round(tech.cooldown()
                    * Skills.techniqueCooldownFactor(progress)
                    * Bonuses.techniqueCooldownFactor(progress)
                    * forme.cooldownFactor());
            // onCast is told the charge count so it can spend a charge or start the cooldown;
            // remaining and chargesLeft are then read back with the same now for the packet.
            TechniqueState.onCast(player, now, cooldown, charges);
            // The cooldown and charges travel to the client.
            VoileNetwork.toPlayer(player, new PacketTechniqueFired(
                    TechniqueState.remaining(player, now),
                    TechniqueState.chargesLeft(player, now, charges), charges));
        } else {
            // A free cast skips onCast, so no charge is spent and the cooldown is untouched; the
            // packet is still sent so the client shows the current state.
            player.m_284548_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_276532_, SoundSource.PLAYERS, 0.8f, 1.6f);
            // Free casts still report the current cooldown and charges.
            VoileNetwork.toPlayer(player, new PacketTechniqueFired(
                    TechniqueState.remaining(player, now),
                    TechniqueState.chargesLeft(player, now, charges), charges));
        }

        // A lingering technique is cast again a moment later, at a fraction
        // of its power (see {@link TechniqueLinger}).
        if (Skills.techniqueLingers(progress)) {
            // The echo is scheduled with potency times the linger fraction and the raw range,
            // without the form factors, and with 20 as the final argument; it runs even when the
            // cast was free.
            TechniqueLinger.schedule(player, tech,
                    potency * Skills.lingerFraction(progress), range, 20);
        }

        // The energy sync comes last so the client sees the energy after payment and after effect
        // methods such as moisson or reflux have added energy.
        VoileNetwork.toPlayer(player, new PacketSyncEnergy(energy));
        return true;
    }

    /**
     * Potency of a cast: skills, bonuses, the cursed tool in hand, health and
     * night, awakening, and the player's oaths.
     */
    public static float potency(ServerPlayer player, IVoileProgress progress) {
        // Energy may be absent here; it is only consulted for the awakening bonus, which is
        // skipped when energy is null.
        ICursedEnergy energy = VoileCapabilities.of(player).orElse(null);
        // Max health is floored at 1 so the fraction never divides by zero: 14 of 20 health gives
        // 0.7.
        float healthFraction = player.m_21223_() / Math.max(1f, player.m_21233_());
        // A cursed tool in hand resonates with the technique, by its rank.
        float toolFactor = 1f + Skills.cursedResonance(progress)
                * CursedToolRank.of(player.m_21205_());
        // Potency multiplies skill, bonus, tool and cursed-damage factors; the last is fed the
        // health fraction and the negation of a level flag, in the order the javadoc lists health
        // and night.
        float p = Skills.techniquePotency(progress)
                * Bonuses.techniquePotency(progress)
                * toolFactor
                * Bonuses.cursedDamage(progress, healthFraction, !player.m_9236_().m_46461_());
        // Awakening adds the skill's awakened power as a multiplier: an awakenedPower of 0.25
        // makes potency 1.25 times larger.
        if (energy != null && energy.getAwakening() > 0) {
            p *= 1f + Skills.awakenedPower(progress);
        }
        // Oaths apply last, after awakening, so an oath factor below 1 also scales down the
        // awakened bonus.
        p *= Oaths.techniquePower(progress);
        return p;
    }

    /**
     * Executes a technique's effect.
     *
     * @param mode   how the technique is cast
     * @param range  reach factor — follows {@link Skills#techniqueRange}
     * @param power  potency factor — follows {@link #potency}
     */
    public static void cast(ServerPlayer player, ServerLevel level, Technique tech,
                            float power, float range, Mode mode) {
        // Callers with no form in hand, such as amour maudit's borrowed casts, get the technique's
        // TRAIT form, which only illimite reads.
        cast(player, level, tech, power, range, mode, tech.forme(Forme.TRAIT));
    }

    /**
     * {@link #cast} with the form it was cast in; illimite reads it to pick
     * its stage and the gesture its colour.
     */
    public static void cast(ServerPlayer player, ServerLevel level, Technique tech,
                            float power, float range, Mode mode, Forme forme) {
        // The player's signature reshapes the chosen technique — read once,
        // here, so no effect method has to.
        IVoileProgress signed = VoileCapabilities.progressOf(player).orElse(null);
        // With no progress capability both tiers are false, so the effect runs in its base shape
        // rather than failing.
        boolean sigA = signed != null && Skills.signatureA(signed);
        boolean sigB = signed != null && Skills.signatureB(signed);
        // The gesture plays before the effect, so its particles and sound come first in the same
        // tick; it returns at once for LINGER.
        gesture(player, level, tech, mode, forme);
        // The switch has no case for NONE or any other value, so those fall to the empty default
        // and nothing happens.
        switch (tech) {
            case POUSSEE -> poussee(player, level, power, range, mode, sigA, sigB);
            case BRAISE -> braise(player, level, power, range, mode, sigA, sigB);
            case FILAMENTS -> filaments(player, level, power, range, mode, sigA, sigB);
            case ECHO -> echo(player, level, power, range, mode, sigA, sigB);
            case LEST -> lest(player, level, power, range, mode, sigA, sigB);
            case ECLAT -> eclat(player, level, power, range, mode, sigA, sigB);
            case ANCRAGE -> ancrage(player, level, power, range, mode, sigA, sigB);
            case FRISSON -> frisson(player, level, power, range, mode, sigA, sigB);
            case RUINE -> ruine(player, level, power, range, mode, sigA, sigB);
            case MOISSON -> moisson(player, level, power, range, mode, sigA, sigB);
            case CHAINE -> chaine(player, level, power, range, mode, sigA, sigB);
            case REFLUX -> reflux(player, level, power, range, mode, sigA, sigB);
            case ILLIMITE -> illimite(player, level, power, range, mode, sigA, sigB, forme);
            case DEMANTELEMENT -> demantelement(player, level, power, range, mode, sigA, sigB);
            case DIX_OMBRES -> dixOmbres(player, level, power, range, mode, sigA, sigB);
            case AMOUR_MAUDIT -> amourMaudit(player, level, power, range, mode, sigA, sigB);
            case VAISSEAUX -> vaisseaux(player, level, power, range, mode, sigA, sigB);
            case BOOGIE_WOOGIE -> boogieWoogie(player, level, power, range, mode, sigA, sigB);
            case CENDRES -> cendres(player, level, power, range, mode, sigA, sigB);
            case GEL -> gel(player, level, power, range, mode, sigA, sigB);
            case AME_MALLEABLE -> ameMalleable(player, level, power, range, mode, sigA, sigB);
            case MIRAGE -> mirage(player, level, power, range, mode, sigA, sigB);
            case SISMIQUE -> sismique(player, level, power, range, mode, sigA, sigB);
            case PRISME -> prisme(player, level, power, range, mode, sigA, sigB);
            case MAREE -> maree(player, level, power, range, mode, sigA, sigB);
            case CONSTRUCTION -> construction(player, level, power, range, mode, sigA, sigB);
            case COURROUX -> courroux(player, level, power, range, mode, sigA, sigB);
            default -> {
            }
        }
    }

    /**
     * The gesture that opens a cast. Lingering repeats the effect, not the
     * ceremony.
     */
    private static void gesture(ServerPlayer player, ServerLevel level, Technique tech, Mode mode,
                                Forme forme) {
        // Lingering casts skip the gesture entirely, neither particles nor sound.
        if (mode == Mode.LINGER) return;
        // Illimite takes its colour from the form it is cast in.
        var colour = tech == Technique.ILLIMITE
                ? new Vector3f(
                        ((forme.colour() >> 16) & 0xFF) / 255f,
                        ((forme.colour() >> 8) & 0xFF) / 255f,
                        (forme.colour() & 0xFF) / 255f)
                : tech.rgb();
        // The hand point is 0.7 blocks ahead of the eye along the gaze and 0.25 below it.
        Vec3 hand = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.7))
                .m_82520_(0, -0.25, 0);
        Vec3 look = player.m_20154_();
        // MAXIMUM layers six effects and plays the technique sound at volume factor 2; other modes
        // get a small charge and burst at factor 1.
        if (mode == Mode.MAXIMUM) {
            Fx.charge(level, hand, look, colour, 2.4f);
            Fx.rift(level, player.m_146892_().m_82549_(look.m_82490_(2.2)), look, colour, 4.5f, 26);
            Fx.burst(level, hand, colour, 1.7f);
            Fx.rune(level, player.m_20182_(), colour, 5.5f, 30);
            Fx.shockwave(level, player.m_20182_(), colour, 11f);
            Fx.pillar(level, player.m_20182_(), colour, 8f);
        } else {
            Fx.charge(level, hand, look, colour, 0.9f);
            Fx.burst(level, hand, colour, 0.55f);
        }
        Sfx.technique(level, hand, tech, mode == Mode.MAXIMUM ? 2f : 1f);
    }

    /** A lingering cast repeats the effect, not the ceremony. */
    private static boolean loud(Mode mode) {
        return mode != Mode.LINGER;
    }

    private static float scale(Mode mode) {
        // Used for knockback, durations and sizes: MAXIMUM triples them, NORMAL and LINGER leave
        // them unchanged.
        return mode == Mode.MAXIMUM ? 3f : 1f;
    }

    private static void poussee(ServerPlayer player, ServerLevel level, float power,
                                float range, Mode mode, boolean sigA, boolean sigB) {
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_146892_();
        // Reach grows with range and with MAXIMUM: range 1.2 gives 7.2 blocks, or 18.72 at
        // MAXIMUM.
        double reach = 6.0 * range * (mode == Mode.MAXIMUM ? 2.6 : 1.0);

        // Tier A — the repulsion radiates around the player rather than
        // along their gaze, so it can clear a crowd.
        boolean around = sigA || mode == Mode.MAXIMUM;

        // The box is a cube of side 2 * reach around the eye, so corner targets can be farther
        // than reach; only the direction test below filters further.
        var box = new AABB(eye, eye).m_82400_(reach);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                e -> e != player && e.m_6084_());
        for (LivingEntity t : targets) {
            Vec3 toward = t.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            // Both vectors are unit length, so a dot below 0.35 means the target lies more than
            // about 70 degrees off the gaze and is skipped in directed mode.
            if (!around && toward.m_82526_(look) < 0.35) continue;
            Vec3 dir = around ? toward : look;
            // Horizontal knockback grows with power and mode while lift grows only with mode:
            // power 1.2 in NORMAL gives 1.68 horizontally and 0.45 upward.
            double knockback = 1.4 * power * scale(mode);
            t.m_5997_(dir.f_82479_ * knockback, 0.45 * scale(mode), dir.f_82481_ * knockback);
            t.f_19864_ = true;
            // Tier B — the waves also deal damage.
            if (sigB || mode == Mode.MAXIMUM) {
                // Damage scales with power: 6 * 1.2 = 7.2 for tier B, 18 * 1.2 = 21.6 at MAXIMUM.
                float damage = mode == Mode.MAXIMUM ? 18f : 6f;
                t.m_6469_(player.m_269291_().m_269104_(player, player), damage * power);
            }
        }

        if (around) {
            Fx.shockwave(level, player.m_20182_(), BLUE, (float) reach);
            Fx.impact(level, eye, BLUE, 1.6f);
        } else {
            // The visuals follow the same choice as the targeting: a shockwave ring when
            // radiating, a slash and three impacts spaced along the reach when directed.
            Fx.slash(level, eye.m_82549_(look.m_82490_(1.4)), look, BLUE, (float) (1.6 * scale(mode)));
            // The blue repulsion carries along the gaze.
            for (int i = 1; i <= 3; i++) {
                Fx.impact(level, eye.m_82549_(look.m_82490_(reach * i / 3.0)), BLUE, 1.1f);
            }
        }
        // A dust cloud two blocks ahead of the eye plays in both modes, including lingering casts.
        level.m_8767_(new DustParticleOptions(BLUE, 1.6f),
                eye.f_82479_ + look.f_82479_ * 2, eye.f_82480_ + look.f_82480_ * 2,
                eye.f_82481_ + look.f_82481_ * 2, 8, 0.4, 0.4, 0.4, 0.02);
        // Lingering casts stay silent so the echo does not replay the cast sounds.
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 1.1f,
                    mode == Mode.MAXIMUM ? 0.45f : 0.7f);
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12314_, SoundSource.PLAYERS, 0.8f, 0.8f);
        }
    }

    private static void braise(ServerPlayer player, ServerLevel level, float power,
                               float range, Mode mode, boolean sigA, boolean sigB) {
        // Reach is 18 blocks times range; MAXIMUM does not use it, taking a 12 * range box around
        // the player instead.
        double reach = 18.0 * range;
        // Burn seconds scale with power and mode: power 1.2 gives round(4.8) = 5 seconds, or
        // round(14.4) = 14 at MAXIMUM.
        int seconds = Math.round(4f * power * scale(mode));

        List<LivingEntity> hit = new ArrayList<>();
        // MAXIMUM takes every living entity in the box with no raycast; other modes strike the one
        // entity raycast finds.
        if (mode == Mode.MAXIMUM) {
            List<LivingEntity> nearby = level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(12.0 * range),
                    e -> e != player && e.m_6084_());
            hit.addAll(nearby);
        } else {
            // On a miss the beam runs to the wall or full reach and hit stays empty, so the loop
            // below does nothing but the sound can still play.
            LivingEntity target = raycast(player, reach);
            if (target == null) {
                beam(level, player, reach, EMBER);
            } else {
                hit.add(target);
                beamTo(level, player, target, EMBER);
            }
        }

        for (LivingEntity target : hit) {
            // The mark is added when tier B is set or at MAXIMUM; the damage below is added only
            // at MAXIMUM.
            burn(player, level, target, seconds, sigB || mode == Mode.MAXIMUM);
            if (mode == Mode.MAXIMUM) target.m_6469_(
                    player.m_269291_().m_269104_(player, player), 20f * power);
            // Tier A — the flame spreads to those near the struck.
            if (sigA || mode == Mode.MAXIMUM) {
                // The spread is searched around each struck target, so at MAXIMUM an entity near
                // several targets is burned several times; neighbours burn for half the seconds
                // but at least 2, e.g. 14 gives 7 and 3 gives 2.
                List<LivingEntity> around = level.m_6443_(LivingEntity.class,
                        target.m_20191_().m_82400_(4.0),
                        e -> e != player && e != target && e.m_6084_());
                for (LivingEntity e : around) burn(player, level, e, Math.max(2, seconds / 2), sigB);
            }
        }
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11874_, SoundSource.PLAYERS, 0.9f,
                    mode == Mode.MAXIMUM ? 0.6f : 1.1f);
        }
    }

    /** Burns a target and, if vulnerable, marks it for as long as it burns. */
    private static void burn(ServerPlayer player, ServerLevel level, LivingEntity target,
                             int seconds, boolean vulnerable) {
        // seconds goes straight to the level call; the mark below lasts the same span in ticks.
        target.m_20254_(seconds);
        if (vulnerable) {
            // The mark expires seconds * 20 ticks from now with a strength of 0.30, e.g. 5 seconds
            // lasts 100 ticks.
            TechniqueState.mark(target, level.m_46467_() + seconds * 20L, 0.30f);
        }
        // The pillar is at least 1.6 tall, growing to 1.8 times the target's height for tall
        // entities.
        Fx.pillar(level, target.m_20182_(), EMBER, (float) Math.max(1.6, target.m_20206_() * 1.8));
        level.m_8767_(ParticleTypes.f_123744_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                24, 0.3, 0.4, 0.3, 0.03);
    }

    private static void filaments(ServerPlayer player, ServerLevel level, float power,
                                  float range, Mode mode, boolean sigA, boolean sigB) {
        double reach = 16.0 * range;
        // Duration is in ticks: power 1 gives 40, or 120 at MAXIMUM; it is cast to int for the
        // effect and kept as long for the root expiry.
        long duration = Math.round(40f * power * scale(mode));

        List<LivingEntity> targets = new ArrayList<>();
        // MAXIMUM takes every living entity in a 14 * range box; tier A picks up to three from
        // half the reach; otherwise a single raycast target.
        if (mode == Mode.MAXIMUM) {
            targets.addAll(level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(14.0 * range),
                    e -> e != player && e.m_6084_()));
        } else if (sigA) {
            // Tier A — the filaments seize up to three at once.
            List<LivingEntity> near = level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(reach * 0.5),
                    e -> e != player && e.m_6084_() && player.m_142582_(e));
            // The candidates are sorted nearest first, and the first three are copied into a new
            // list so targets stays mutable.
            near.sort(Comparator.comparingDouble(player::m_20280_));
            targets = near.size() > 3 ? new ArrayList<>(near.subList(0, 3)) : new ArrayList<>(near);
        } else {
            LivingEntity target = raycast(player, reach);
            if (target != null) targets.add(target);
        }
        // With no target the method returns before the sound, so a miss is silent.
        if (targets.isEmpty()) return;

        for (LivingEntity target : targets) {
            // The effect runs for the full duration at amplifier 250, while markRooted gets the
            // same end tick and velocity is zeroed, so the target stops at once.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) duration, 250, false, true));
            TechniqueState.markRooted(target, level.m_46467_() + duration);
            target.m_20256_(Vec3.f_82478_);
            target.f_19864_ = true;

            // Tier B — the hold also hurts and marks the target.
            if (sigB || mode == Mode.MAXIMUM) {
                target.m_6469_(player.m_269291_().m_269104_(player, player),
                        (mode == Mode.MAXIMUM ? 10f : 3f) * power);
                // The mark ends when the hold ends, at strength 0.20.
                TechniqueState.mark(target, level.m_46467_() + duration, 0.20f);
            }
            // Twenty-four dust points ring the target at radius 0.6, each angle 2π/24 apart.
            for (int i = 0; i < 24; i++) {
                double a = 2 * Math.PI * i / 24.0;
                level.m_8767_(new DustParticleOptions(GREEN, 1.4f),
                        target.m_20185_() + Math.cos(a) * 0.6, target.m_20186_() + 0.1,
                        target.m_20189_() + Math.sin(a) * 0.6, 1, 0, 0.4, 0, 0);
            }
        }
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_144088_, SoundSource.PLAYERS, 1f, 0.6f);
        }
    }

    private static void echo(ServerPlayer player, ServerLevel level, float power,
                             float range, Mode mode, boolean sigA, boolean sigB) {
        // Reach is 20 * range, and 2.4 times that at MAXIMUM: range 1 gives 20 or 48 blocks.
        double reach = 20.0 * range * (mode == Mode.MAXIMUM ? 2.4 : 1.0);
        // Duration is 100 ticks times power, tripled at MAXIMUM: power 1 gives 100 or 300 ticks.
        int duration = Math.round(100f * power * scale(mode));

        var targets = level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(reach), e -> e != player && e.m_6084_());
        for (LivingEntity target : targets) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, duration, 0, false, false));
            // Tier A — whatever the echo reveals is also marked.
            if (sigA || mode == Mode.MAXIMUM) {
                // The mark lasts as long as the effect, at 0.20, or 0.40 at MAXIMUM.
                TechniqueState.mark(target, level.m_46467_() + duration,
                        mode == Mode.MAXIMUM ? 0.40f : 0.20f);
            }
        }

        // Tier B — precious blocks around the player show through the stone.
        if (sigB || mode == Mode.MAXIMUM) {
            // revealGround scans a radius of 12 for tier B and 20 at MAXIMUM.
            revealGround(player, level, mode == Mode.MAXIMUM ? 20 : 12);
        }

        // Forty dust points on a ring of radius 2, each given an outward speed along its angle.
        for (int i = 0; i < 40; i++) {
            double a = 2 * Math.PI * i / 40.0;
            level.m_8767_(new DustParticleOptions(BLUE, 1.2f),
                    player.m_20185_() + Math.cos(a) * 2, player.m_20186_() + 1,
                    player.m_20189_() + Math.sin(a) * 2,
                    1, Math.cos(a) * 0.4, 0, Math.sin(a) * 0.4, 0.1);
        }
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_144212_, SoundSource.PLAYERS, 1.1f, 0.8f);
        }
    }

    /** Shows ores, chests and spawners around the player through the stone. */
    private static void revealGround(ServerPlayer player, ServerLevel level, int radius) {
        // The scan is a box, not a sphere: dx and dz from -radius to radius, dy from -radius/2 to
        // radius/2 with integer division. Radius 12 reads 25 * 13 * 25 = 8125 states; radius 20
        // reads 41 * 21 * 41 = 35301.
        var centre = player.m_20183_();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius / 2; dy <= radius / 2; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    var pos = centre.m_7918_(dx, dy, dz);
                    var state = level.m_8055_(pos);
                    // The tag test comes first, so the registry name is looked up only for tagged
                    // blocks and chests.
                    if (state.m_204336_(BlockTags.f_144282_) || state.m_204336_(Tags.Blocks.CHESTS)) {
                        String name = ForgeRegistries.BLOCKS
                                .getKey(state.m_60734_()).m_135815_();
                        // The tag match is narrowed by the block's registry path, kept only if it
                        // contains "_ore", "chest" or "spawner".
                        if (name.contains("_ore") || name.contains("chest")
                                || name.contains("spawner")) {
                            // Two gold particles sit at each matching block's centre.
                            level.m_8767_(new DustParticleOptions(GOLD, 1.0f),
                                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                                    2, 0.1, 0.1, 0.1, 0.0);
                        }
                    }
                }
            }
        }
    }

    private static void lest(ServerPlayer player, ServerLevel level, float power,
                             float range, Mode mode, boolean sigA, boolean sigB) {
        double reach = 18.0 * range;
        // Duration is 120 ticks times power, tripled at MAXIMUM; the first effect's amplifier is
        // 2, or 4 at MAXIMUM.
        int duration = Math.round(120f * power * scale(mode));

        List<LivingEntity> targets = new ArrayList<>();
        if (mode == Mode.MAXIMUM) {
            targets.addAll(level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(16.0 * range),
                    e -> e != player && e.m_6084_()));
        } else {
            LivingEntity target = raycast(player, reach);
            if (target != null) targets.add(target);
        }

        for (LivingEntity target : targets) {
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_, duration, mode == Mode.MAXIMUM ? 4 : 2, false, true));
            // Two further effects join on tier B or MAXIMUM, each for the full duration.
            if (sigB || mode == Mode.MAXIMUM) {
                target.m_7292_(new MobEffectInstance(
                        MobEffects.f_19599_, duration, 2, false, true));
                target.m_7292_(new MobEffectInstance(
                        MobEffects.f_19613_, duration, 1, false, true));
            }
            // The target is pushed down by 0.9, or 2.7 at MAXIMUM.
            target.m_5997_(0, -0.9 * scale(mode), 0);
            target.f_19864_ = true;
            // markHeavy gets the current tick rather than an end tick.
            TechniqueState.markHeavy(target, level.m_46467_());
            if (mode == Mode.MAXIMUM) target.m_6469_(
                    player.m_269291_().m_269104_(player, player), 16f * power);
            // Tier A — those close to the target are crushed too.
            if (sigA || mode == Mode.MAXIMUM) {
                // Neighbours within 3.5 blocks of each target take 5 * power damage and a small
                // downward push; at MAXIMUM they may be other targets already struck.
                List<LivingEntity> below = level.m_6443_(LivingEntity.class,
                        target.m_20191_().m_82400_(3.5),
                        e -> e != player && e != target && e.m_6084_());
                for (LivingEntity e : below) {
                    e.m_6469_(player.m_269291_().m_269104_(player, player), 5.0f * power);
                    e.m_5997_(0, -0.4, 0);
                }
            }
            level.m_8767_(new DustParticleOptions(VIOLET, 2.0f),
                    target.m_20185_(), target.m_20186_() + target.m_20206_(), target.m_20189_(),
                    26, 0.3, 0.3, 0.3, 0.02);
        }
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11668_, SoundSource.PLAYERS, 0.5f, 0.6f);
        }
    }

    private static void eclat(ServerPlayer player, ServerLevel level, float power,
                              float range, Mode mode, boolean sigA, boolean sigB) {
        // Reach is 25 * range, or 2.4 times that at MAXIMUM; base damage 5 or 30, times power.
        double reach = 25.0 * range * (mode == Mode.MAXIMUM ? 2.4 : 1.0);
        float damage = (mode == Mode.MAXIMUM ? 30f : 5f) * power;
        // Tier B — a second, weaker shot.
        int shots = sigB || mode == Mode.MAXIMUM ? 2 : 1;

        for (int shot = 0; shot < shots; shot++) {
            // Tier A — the discharge does not stop: it carries through the
            // whole line.
            if (sigA || mode == Mode.MAXIMUM) {
                // Piercing sweeps a box along the gaze, inflated by 1.6, and damages everything
                // whose direction from the eye is within about 20 degrees of the gaze, since the
                // dot must exceed 0.94.
                Vec3 eye = player.m_146892_();
                Vec3 look = player.m_20154_();
                beam(level, player, reach, BLUE);
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.6),
                        e -> e != player && e.m_6084_())) {
                    Vec3 to = e.m_20182_().m_82546_(eye);
                    if (to.m_82541_().m_82526_(look) > 0.94) {
                        e.m_6469_(player.m_269291_().m_269104_(player, player), damage);
                    }
                }
            } else {
                // Without piercing only the raycast target is hit; a miss draws the beam to the
                // wall or full reach.
                LivingEntity target = raycast(player, reach);
                if (target == null) {
                    beam(level, player, reach, BLUE);
                } else {
                    beamTo(level, player, target, BLUE);
                    target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
                    level.m_8767_(new DustParticleOptions(BLUE, 1.8f),
                            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                            20, 0.2, 0.2, 0.2, 0.1);
                }
            }
            // Damage decays after each shot: 5 becomes 3.5 for the second.
            damage *= 0.7f;
        }
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9f, mode == Mode.MAXIMUM ? 0.45f : 0.7f);
        }
    }

    private static void ancrage(ServerPlayer player, ServerLevel level, float power,
                                float range, Mode mode, boolean sigA, boolean sigB) {
        // The shield holds 30 * power, or 150 * power at MAXIMUM, for 80 or 200 ticks.
        float amount = (mode == Mode.MAXIMUM ? 150f : 30f) * power;
        long duration = mode == Mode.MAXIMUM ? 200 : 80L;
        boolean dome = sigA || mode == Mode.MAXIMUM;
        // grantShield receives the dome flag (tier A or MAXIMUM) and a second flag for tier B or
        // MAXIMUM.
        TechniqueState.grantShield(player, amount, level.m_46467_() + duration, dome, sigB || mode == Mode.MAXIMUM);

        Vec3 look = player.m_20154_();
        // The dome rings the player; the shield proper holds before them.
        boolean omni = dome;
        for (int i = 0; i < 30; i++) {
            double a = 2 * Math.PI * i / 30.0;
            double ox = omni ? Math.cos(a) * 1.4 : look.f_82479_ * 1.2 + Math.cos(a) * 0.9;
            double oz = omni ? Math.sin(a) * 1.4 : look.f_82481_ * 1.2;
            double oy = omni ? 1.0 : 1.0 + Math.sin(a) * 0.9;
            level.m_8767_(new DustParticleOptions(GOLD, 1.5f),
                    player.m_20185_() + ox, player.m_20186_() + oy, player.m_20189_() + oz, 1, 0, 0, 0, 0);
        }
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    private static void frisson(ServerPlayer player, ServerLevel level, float power,
                                float range, Mode mode, boolean sigA, boolean sigB) {
        // Reach is 8 * range, tripled at MAXIMUM; only Monster entities are gathered.
        double reach = 8.0 * range * (mode == Mode.MAXIMUM ? 3.0 : 1.0);
        long duration = Math.round(120f * power * scale(mode));

        List<Monster> monsters = level.m_6443_(Monster.class,
                player.m_20191_().m_82400_(reach), Entity::m_6084_);
        // One end tick serves the flee marker, the effect and any mark, so they lapse together.
        long until = level.m_46467_() + duration;
        for (Monster monster : monsters) {
            // Passing null clears the monster's target, the same call mirage uses to give mobs its
            // decoy.
            monster.m_6710_(null);
            monster.m_7292_(new MobEffectInstance(MobEffects.f_19613_, (int) duration, 0, false, true));
            TechniqueState.markFleeing(monster, until);
            // Tier A — the frightened are also marked.
            if (sigA || mode == Mode.MAXIMUM) {
                TechniqueState.mark(monster, until, mode == Mode.MAXIMUM ? 0.60f : 0.50f);
            }
            // Tier B — the frightened are slowed and chilled.
            if (sigB || mode == Mode.MAXIMUM) {
                monster.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, (int) duration, 2, false, true));
                // This raises the value to at least 200 without lowering a larger one; gel adds
                // 200 instead.
                monster.m_146917_(Math.max(monster.m_146888_(), 200));
            }
            if (mode == Mode.MAXIMUM) monster.m_6469_(
                    player.m_269291_().m_269104_(player, player), 12f * power);
        }
        // The particle cloud's horizontal spread is 0.45 times the reach.
        level.m_8767_(new DustParticleOptions(VIOLET, 1.8f),
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 60, reach * 0.45, 1, reach * 0.45, 0.05);
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_215762_, SoundSource.PLAYERS, 1.3f, 0.5f);
        }
    }

    private static void ruine(ServerPlayer player, ServerLevel level, float power,
                              float range, Mode mode, boolean sigA, boolean sigB) {
        // A conical wave before the technician.
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_146892_();
        // Reach is 8 * range, or 2.2 times that at MAXIMUM.
        double reach = 8.0 * range * (mode == Mode.MAXIMUM ? 2.2 : 1.0);
        // Maximum — the whole surroundings are corrupted, not a cone.
        boolean around = mode == Mode.MAXIMUM;

        // Tier A — the corruption holds longer.
        int ticks = (sigA ? 180 : 120) * (mode == Mode.MAXIMUM ? 2 : 1);
        // Tier B — a heavier mark, and weakness while it holds.
        float exposure = (sigB ? 0.45f : 0.30f) * (mode == Mode.MAXIMUM ? 2f : 1f);
        long now = level.m_46467_();
        var box = new AABB(eye, eye).m_82400_(reach);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> e != player && e.m_6084_())) {
            Vec3 to = e.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            // The cone test uses direction from the player's feet and skips anything more than
            // about 66 degrees off the gaze (dot below 0.4); MAXIMUM skips the test.
            if (!around && to.m_82526_(look) < 0.4) continue;
            e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, ticks,
                    mode == Mode.MAXIMUM ? 2 : 0, false, true));
            TechniqueState.mark(e, now + ticks, exposure);
            // Tier B adds a second effect at amplifier 1, for as long as the corruption lasts.
            if (sigB) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1, false, true));
            }
            // Damage is 2 * power, or 9 * power at MAXIMUM, dealt after the effects and mark.
            e.m_6469_(player.m_269291_().m_269104_(player, player), (mode == Mode.MAXIMUM ? 9f : 2f) * power);
            level.m_8767_(new DustParticleOptions(ROT, 1.4f),
                    e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.6, e.m_20189_(), 12, 0.35, 0.5, 0.35, 0.01);
        }
        // Particles form 26 points on a ring at 0.55 of the reach at MAXIMUM, or 16 points along
        // the gaze 0.42 * range apart, reaching 6.72 blocks at range 1.
        int rays = around ? 26 : 16;
        for (int i = 1; i <= rays; i++) {
            Vec3 dir = around
                    ? new Vec3(Math.cos(i * Math.PI * 2 / rays), 0, Math.sin(i * Math.PI * 2 / rays))
                    : look;
            double d = around ? reach * 0.55 : i * 0.42 * range;
            Vec3 pt = eye.m_82549_(dir.m_82490_(d));
            level.m_8767_(new DustParticleOptions(ROT, 1.3f),
                    pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, 0.3, 0.3, 0.3, 0);
        }
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_215753_, SoundSource.PLAYERS, 1.0f, mode == Mode.MAXIMUM ? 0.4f : 0.7f);
        }
    }

    private static void moisson(ServerPlayer player, ServerLevel level, float power,
                                float range, Mode mode, boolean sigA, boolean sigB) {
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_146892_();
        double reach = 6.5 * range * (mode == Mode.MAXIMUM ? 2.4 : 1.0);
        boolean around = mode == Mode.MAXIMUM;
        // Tier A — a larger share of the damage dealt is drained.
        float fraction = (sigA ? 0.40f : 0.25f) * (mode == Mode.MAXIMUM ? 1.5f : 1f);
        // The heal cap follows the player's max health: with 20 it is 7, or 16 at MAXIMUM.
        float cap = player.m_21233_() * (mode == Mode.MAXIMUM ? 0.8f : 0.35f);

        float dealt = 0f;
        var box = new AABB(eye, eye).m_82400_(reach);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> e != player && e.m_6084_())) {
            Vec3 to = e.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            if (!around && to.m_82526_(look) < 0.35) continue;
            float bite = (mode == Mode.MAXIMUM ? 16f : 6f) * power;
            // Dealt damage is read as the drop in health, so armour or a refused hit lowers it; 20
            // to 15.5 counts 4.5, and a health rise counts 0.
            float before = e.m_21223_();
            e.m_6469_(player.m_269291_().m_269104_(player, player), bite);
            dealt += Math.max(0f, before - e.m_21223_());
            beamTo(level, player, e, BLOOD);
            level.m_8767_(new DustParticleOptions(BLOOD, 1.5f),
                    e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 10, 0.3, 0.4, 0.3, 0.02);
        }

        // Heals a share of the damage dealt, capped by the player's max health.
        float heal = Math.min(cap, dealt * fraction);
        if (heal > 0) {
            player.m_5634_(heal);
            // Tier B — the drain also restores cursed energy.
            if (sigB) VoileCapabilities.of(player).ifPresent(en -> {
                en.setEnergy(Math.min(en.getMaxEnergy(), en.getEnergy() + heal * 0.8f));
                VoileNetwork.toPlayer(player, new PacketSyncEnergy(en));
            });
            level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                    4, 0.4, 0.3, 0.4, 0);
        }
        if (loud(mode)) {
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.55f);
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11968_, SoundSource.PLAYERS, 0.8f, 0.6f);
        }
    }

    private static void chaine(ServerPlayer player, ServerLevel level, float power,
                               float range, Mode mode, boolean sigA, boolean sigB) {
        double reach = 18.0 * range;
        // Without a first target the arc draws a beam and returns early, with a sound only when
        // loud.
        LivingEntity first = raycast(player, reach);
        if (first == null) {
            beam(level, player, reach, ARC);
            if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12516_, SoundSource.PLAYERS, 0.7f, 1.4f);
            return;
        }
        // Hops: 3, 5 with tier A, 8 at MAXIMUM.
        int hops = mode == Mode.MAXIMUM ? 8 : (sigA ? 5 : 3);   // tier A (étendue)
        // Each jump multiplies damage by decay: power 1 gives 7, 5.6, 4.48; MAXIMUM keeps 14 for
        // every hop.
        float decay = mode == Mode.MAXIMUM ? 1.0f : 0.8f;        // per jump
        float bite = (mode == Mode.MAXIMUM ? 14f : 7f) * power;

        List<LivingEntity> struck = new ArrayList<>();
        // The arc starts 0.15 below the eye, then each link starts where the last one landed.
        Vec3 from = player.m_146892_().m_82520_(0, -0.15, 0);
        LivingEntity current = first;
        for (int i = 0; i < hops && current != null; i++) {
            Vec3 at = current.m_20182_().m_82520_(0, current.m_20206_() * 0.5, 0);
            link(level, from, at, ARC);
            current.m_6469_(player.m_269291_().m_269104_(player, player), bite);
            // tier B (contact) — slowed each time met.
            if (sigB) current.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));
            level.m_8767_(new DustParticleOptions(ARC, 1.6f), at.f_82479_, at.f_82480_, at.f_82481_,
                    8, 0.25, 0.3, 0.25, 0.02);
            struck.add(current);
            bite *= decay;
            from = at;
            Vec3 origin = at;
            // The next link is the nearest living entity within an 8-block cube of the last hit
            // point that is not yet in struck; with none the loop ends early.
            current = level.m_6443_(LivingEntity.class,
                            new AABB(origin, origin).m_82400_(8.0),
                            e -> e != player && e.m_6084_() && !struck.contains(e))
                    .stream().min(Comparator.comparingDouble(e -> e.m_20238_(origin)))
                    .orElse(null);
        }
        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12521_, SoundSource.PLAYERS, 1.0f, mode == Mode.MAXIMUM ? 0.7f : 1.5f);
    }

    private static void reflux(ServerPlayer player, ServerLevel level, float power,
                               float range, Mode mode, boolean sigA, boolean sigB) {
        // Jeté une première fois, le reflux plante une ancre ; rejoué avant
        // qu'elle n'expire, il y ramène le joueur.
        if (mode == Mode.LINGER) return;
        long now = level.m_46467_();
        // takeAnchor removes the anchor as it reads it, so a second cast places a fresh one
        // instead of returning again.
        Vec3 anchor = TechniqueState.takeAnchor(player, now);
        if (anchor == null) {
            // Anchor life is 200 ticks, 300 with tier A, doubled at MAXIMUM: tier A at MAXIMUM
            // holds 600.
            long hold = (sigA ? 300L : 200L) * (mode == Mode.MAXIMUM ? 2 : 1);
            TechniqueState.placeAnchor(player, now + hold);
            level.m_8767_(new DustParticleOptions(TIDE, 2.0f),
                    player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), 40, 0.6, 0.1, 0.6, 0.01);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 0.9f, 1.6f);
            player.m_5661_(Component.m_237115_("voile.technique.reflux.placed")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }

        // These particles play at the departure point; the matching burst below plays after the
        // teleport, at the anchor.
        level.m_8767_(new DustParticleOptions(TIDE, 2.2f),
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 50, 0.6, 0.9, 0.6, 0.05);
        // The teleport is followed by zeroing velocity and the same field swap clears, so the
        // player lands at rest.
        player.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0f;
        player.f_19864_ = true;
        // Heal is 5, or 8 with tier A, times power and mode: tier A at MAXIMUM with power 1 heals
        // 24.
        float heal = (sigA ? 8f : 5f) * power * scale(mode);
        player.m_5634_(heal);
        // tier B (purge) — the return also gives back cursed energy.
        if (sigB) VoileCapabilities.of(player).ifPresent(en -> {
            // Tier B returns 20 energy, 60 at MAXIMUM, clamped at the maximum.
            en.setEnergy(Math.min(en.getMaxEnergy(), en.getEnergy() + 20f * scale(mode)));
            VoileNetwork.toPlayer(player, new PacketSyncEnergy(en));
        });
        // MAXIMUM — le courant rejette ce qui entoure l'ancre.
        if (mode == Mode.MAXIMUM) {
            // The player now stands at the anchor, so the 7-block box centres on them; the filter
            // keeps them out of the push.
            var around = new AABB(anchor, anchor).m_82400_(7.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, around,
                    e -> e != player && e.m_6084_())) {
                Vec3 out = e.m_20182_().m_82546_(anchor).m_82541_();
                e.m_5997_(out.f_82479_ * 1.6, 0.5, out.f_82481_ * 1.6);
                e.f_19864_ = true;
            }
        }
        level.m_8767_(new DustParticleOptions(TIDE, 2.2f),
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 50, 0.6, 0.9, 0.6, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.0f, 1.4f);
        player.m_5661_(Component.m_237115_("voile.technique.reflux.returned")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    private static void illimite(ServerPlayer player, ServerLevel level, float power,
                                 float range, Mode mode, boolean sigA, boolean sigB, Forme forme) {
        // Maximum opens the last stage; otherwise the form picks it.
        int stage = mode == Mode.MAXIMUM ? 2 : forme.stage();
        // bite is power times mode, times 1.4 with tier B: power 1 at MAXIMUM with tier B gives
        // 4.2.
        float bite = power * scale(mode) * (sigB ? 1.4f : 1f);  // tier B (intensification)

        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // Reach is 14 * range, 1.5 times with tier A.
        double reach = 14.0 * range * (sigA ? 1.5 : 1.0);  // tier A (rayon)

        switch (stage) {
            case 0 -> {
                // Pulls everything towards a point ahead.
                Vec3 focus = eye.m_82549_(look.m_82490_(reach * 0.55));
                var sphere = new AABB(focus, focus).m_82400_(reach * 0.55);
                for (LivingEntity e : level.m_6443_(LivingEntity.class, sphere,
                        e -> e != player && e.m_6084_())) {
                    Vec3 pull = focus.m_82546_(e.m_20182_());
                    // Entities within about 0.71 blocks of the focus (squared length under 0.5)
                    // are left alone.
                    if (pull.m_82556_() < 0.5) continue;
                    // The pull has length 0.55 * bite, half of its vertical part plus 0.15 lift,
                    // with 3 * bite damage.
                    pull = pull.m_82541_().m_82490_(0.55 * bite);
                    e.m_5997_(pull.f_82479_, pull.f_82480_ * 0.5 + 0.15, pull.f_82481_);
                    e.f_19864_ = true;
                    e.m_6469_(player.m_269291_().m_269104_(player, player), 3f * bite);
                }
                orb(level, focus, AZUR, 60, reach * 0.3);
                if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11880_, SoundSource.PLAYERS, 0.7f, 1.6f);
            }
            case 1 -> {
                // Blasts everything away from a point straight ahead.
                Vec3 focus = eye.m_82549_(look.m_82490_(reach * 0.4));
                var sphere = new AABB(focus, focus).m_82400_(reach * 0.6);
                for (LivingEntity e : level.m_6443_(LivingEntity.class, sphere,
                        e -> e != player && e.m_6084_())) {
                    Vec3 out = e.m_20182_().m_82546_(focus);
                    // An entity at the focus itself has no direction, so it is blown along the
                    // gaze instead.
                    if (out.m_82556_() < 0.01) out = look;
                    // The blast has length 2.2 * bite with a fixed 0.75 lift and 7 * bite damage.
                    out = out.m_82541_().m_82490_(2.2 * bite);
                    e.m_5997_(out.f_82479_, 0.75, out.f_82481_);
                    e.f_19864_ = true;
                    e.m_6469_(player.m_269291_().m_269104_(player, player), 7f * bite);
                }
                orb(level, focus, ECARLATE, 70, reach * 0.35);
                if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 1.5f);
            }
            default -> {
                // A beam along the gaze through everything in its path.
                double length = reach * (mode == Mode.MAXIMUM ? 2.4 : 1.6);
                double width = mode == Mode.MAXIMUM ? 3.4 : 2.2;
                List<LivingEntity> hit = alongLook(player, level, length, width);
                for (LivingEntity e : hit) {
                    e.m_6469_(player.m_269291_().m_269104_(player, player),
                            (mode == Mode.MAXIMUM ? 34f : 20f) * bite);
                    e.m_5997_(look.f_82479_ * 1.2, 0.35, look.f_82481_ * 1.2);
                    e.f_19864_ = true;
                }
                // Particles are laid every 0.5 blocks from 1 block out to the beam's length.
                for (double d = 1.0; d < length; d += 0.5) {
                    Vec3 pt = eye.m_82549_(look.m_82490_(d));
                    level.m_8767_(new DustParticleOptions(POURPRE, 2.6f),
                            pt.f_82479_, pt.f_82480_, pt.f_82481_, 4, 0.35, 0.35, 0.35, 0);
                    level.m_8767_(new DustParticleOptions(AZUR, 1.4f),
                            pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, 0.55, 0.55, 0.55, 0);
                }
                level.m_8767_(ParticleTypes.f_235902_,
                        eye.f_82479_ + look.f_82479_ * 3, eye.f_82480_ + look.f_82480_ * 3,
                        eye.f_82481_ + look.f_82481_ * 3, 1, 0, 0, 0, 0);
                if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                        SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2f, mode == Mode.MAXIMUM ? 0.6f : 1.0f);
            }
        }
    }

    private static void demantelement(ServerPlayer player, ServerLevel level, float power,
                                      float range, Mode mode, boolean sigA, boolean sigB) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // The gesture reaches 7 * range, or 16 * range at MAXIMUM.
        double reach = (mode == Mode.MAXIMUM ? 16.0 : 7.0) * range;   // portée du geste

        // The cut lands where the gaze meets a wall, or on the aimed target.
        Vec3 anchor = eye.m_82549_(look.m_82490_(reach));
        // The anchor falls back to full reach, moves to the wall if the clip hits one, and moves
        // again to the aimed entity's mid-height if raycast finds one.
        BlockHitResult wall = level.m_45547_(new ClipContext(eye, anchor, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            anchor = wall.m_82450_();
        }
        LivingEntity aimed = raycast(player, reach);
        if (aimed != null) {
            anchor = aimed.m_20182_().m_82520_(0, aimed.m_20206_() * 0.5, 0);
        }

        // blade is the half-size of the cube around the anchor; the aimed target is added if the
        // cube missed it.
        double blade = 1.5 * range;
        List<LivingEntity> hit = new ArrayList<>(level.m_6443_(LivingEntity.class,
                new AABB(anchor, anchor).m_82400_(blade), e -> e != player && e.m_6084_()));
        if (aimed != null && !hit.contains(aimed)) {
            hit.add(aimed);
        }
        // Tier A — the slash also carves everything along the gaze.
        if (sigA || mode == Mode.MAXIMUM) {
            // Tier A or MAXIMUM adds everything in a tube along the gaze of radius 1.8 * range,
            // skipping those already listed so none is struck twice by this step.
            for (LivingEntity extra : alongLook(player, level, reach, 1.8 * range)) {
                if (!hit.contains(extra)) {
                    hit.add(extra);
                }
            }
        }

        // Tier B — two strokes, the damage split between them.
        int strokes = sigB || mode == Mode.MAXIMUM ? 2 : 1;
        // cap bounds each target's total before it is split between strokes.
        float cap = (mode == Mode.MAXIMUM ? 60f : 26f) * power;
        for (LivingEntity foe : hit) {
            for (int i = 0; i < strokes; i++) {
                // A flat bite plus a share of the target's max health, capped.
                float flat = (mode == Mode.MAXIMUM ? 14f : 6f) * power;
                float share = foe.m_21233_() * (mode == Mode.MAXIMUM ? 0.18f : 0.11f) * power;
                // Example, power 1, NORMAL, 20 max health: 6 + 2.2 = 8.2, under the cap of 26, so
                // one stroke of 8.2 or two of 4.1. A 300-health foe gives 6 + 33 = 39, capped to
                // 26.
                float bite = Math.min(cap, flat + share) / strokes;
                // The field is zeroed before every stroke, as prisme's tier B does, so the second
                // stroke lands right after the first.
                foe.f_19802_ = 0;
                foe.m_6469_(player.m_269291_().m_269104_(player, player), bite);
            }
            slash(level, foe, look, ECARLATE);
        }
        Fx.beam(level, eye.m_82520_(0, -0.15, 0), anchor, ECARLATE, 0.14f);
        // No one struck: the slash cuts the air.
        if (hit.isEmpty()) {
            Fx.slash(level, anchor, look, ECARLATE, 1.4f);
            Fx.impact(level, anchor, ECARLATE, 0.8f);
        }

        // MAXIMUM — a burning cut along the gaze, twice as far.
        if (mode == Mode.MAXIMUM) {
            // The burning cut spans twice the reach in a tube of radius 3, so foes already cut
            // above can be hit again, set alight for 10 seconds and dealt 16 * power.
            for (LivingEntity e : alongLook(player, level, reach * 2, 3.0)) {
                e.m_20254_(10);
                e.m_6469_(player.m_269291_().m_269104_(player, player), 16f * power);
            }
            for (double d = 1; d < reach * 2; d += 0.6) {
                Vec3 pt = eye.m_82549_(look.m_82490_(d));
                level.m_8767_(ParticleTypes.f_123744_, pt.f_82479_, pt.f_82480_, pt.f_82481_,
                        6, 0.4, 0.4, 0.4, 0.02);
            }
        }
        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, mode == Mode.MAXIMUM ? 0.5f : 1.4f);
    }

    private static void dixOmbres(ServerPlayer player, ServerLevel level, float power,
                                  float range, Mode mode, boolean sigA, boolean sigB) {
        // Tier A — a larger pack.
        int cap = mode == Mode.MAXIMUM ? 8 : (sigA ? 5 : 3);
        if (TechniqueState.summonsOf(player) >= cap) {
            player.m_5661_(Component.m_237115_("voile.technique.dix_ombres.full")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return;
        }

        // Summons last 600 ticks, 300 when lingering, or 1200 at MAXIMUM.
        long until = level.m_46467_()
                + (mode == Mode.MAXIMUM ? 20 * 60L : mode == Mode.LINGER ? 20 * 15L : 20 * 30L);
        // The focus is found once and given to every summon as its first target if alive.
        LivingEntity focus = raycast(player, 24.0 * range);
        int born = 0;
        if (mode != Mode.MAXIMUM) {
            // Chiens divins.
            int dogs = Math.min(2, cap - TechniqueState.summonsOf(player));
            for (int i = 0; i < dogs; i++) {
                Wolf wolf = EntityType.f_20499_.m_20615_(level);
                if (wolf == null) break;
                // The dogs sit 1.4 blocks either side on the world x axis and 0.8 on z, not turned
                // with the player's facing.
                Vec3 at = player.m_20182_().m_82520_(i == 0 ? 1.4 : -1.4, 0, 0.8);
                wolf.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0);
                wolf.m_21828_(player);
                wolf.m_21530_();
                // Tier B — stronger dogs.
                attribute(wolf, Attributes.f_22276_, (sigB ? 40.0 : 24.0) * power);
                attribute(wolf, Attributes.f_22281_, (sigB ? 9.0 : 5.0) * power);
                attribute(wolf, Attributes.f_22279_, 0.36);
                // Health is refilled after the new maximum is set, so the dog starts at full new
                // health.
                wolf.m_21153_(wolf.m_21233_());
                wolf.m_6593_(Component.m_237115_("voile.technique.dix_ombres.chien"));
                adopt(player, wolf, level, until, focus);
                born++;
            }
            // Éléphant — tier A, s'il reste de la place.
            if (sigA && TechniqueState.summonsOf(player) < cap) {
                IronGolem elephant = summonGolem(player, level, until, focus, 90.0 * power, 12.0 * power, 0.24,
                        "voile.technique.dix_ombres.elephant");
                if (elephant != null) {
                    born++;
                }
            }
        } else {
            // MAXIMUM summons one golem and no dogs, then adds two effects lasting 1200 ticks.
            IronGolem mahoraga = summonGolem(player, level, until, focus, 140.0 * power, 22.0 * power, 0.36,
                    "voile.technique.dix_ombres.mahoraga");
            if (mahoraga != null) {
                mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20 * 60, 1, false, false));
                mahoraga.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 20 * 60, 0, false, false));
                born++;
            }
        }
        // If nothing was born, no particles or sound play; the dogs' loop breaks on a null entity.
        if (born == 0) return;

        level.m_8767_(new DustParticleOptions(OMBRE, 2.4f),
                player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(), 70, 1.4, 0.3, 1.4, 0.02);
        level.m_8767_(ParticleTypes.f_123765_,
                player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(), 30, 1.2, 0.2, 1.2, 0.01);
        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12619_, SoundSource.PLAYERS, 1.1f, mode == Mode.MAXIMUM ? 0.4f : 0.8f);
    }

    /** Invoque un golem devant le joueur et le lie à lui. */
    private static IronGolem summonGolem(ServerPlayer player, ServerLevel level, long until,
                                         LivingEntity focus, double health, double damage,
                                         double speed, String nameKey) {
        // Returns null if the entity cannot be created, and the caller then counts nothing.
        IronGolem golem = EntityType.f_20460_.m_20615_(level);
        if (golem == null) return null;
        // The golem stands two blocks along the full gaze, including its vertical part.
        Vec3 at = player.m_20182_().m_82549_(player.m_20154_().m_82490_(2.0));
        golem.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0);
        golem.m_28887_(true);
        golem.m_21530_();
        attribute(golem, Attributes.f_22276_, health);
        attribute(golem, Attributes.f_22281_, damage);
        attribute(golem, Attributes.f_22279_, speed);
        // Health is refilled after the maximum is raised, so the golem starts full.
        golem.m_21153_(golem.m_21233_());
        golem.m_6593_(Component.m_237115_(nameKey));
        adopt(player, golem, level, until, focus);
        return golem;
    }

    /** Lie une créature invoquée à son maître et la fait entrer dans le monde. */
    private static void adopt(ServerPlayer player, Mob mob,
                              ServerLevel level, long until, LivingEntity focus) {
        // The owner's UUID is written under "VoileOwner" before the mob joins the level, so it is
        // present from its first tick.
        mob.getPersistentData().m_128362_("VoileOwner", player.m_20148_());
        level.m_7967_(mob);
        TechniqueState.bindSummon(mob, until);
        // A dead or absent focus leaves the mob without a target.
        if (focus != null && focus.m_6084_()) {
            mob.m_6710_(focus);
        }
    }

    /** Fixe une statistique d'attribut si elle existe sur cette créature. */
    private static void attribute(Mob mob, Attribute which, double value) {
        AttributeInstance instance = mob.m_21051_(which);
        // Entities without this attribute are skipped rather than failing.
        if (instance != null) instance.m_22100_(value);
    }

    private static void amourMaudit(ServerPlayer player, ServerLevel level, float power,
                                    float range, Mode mode, boolean sigA, boolean sigB) {
        // A borrowed cast must not borrow again: while borrowing, this only
        // hurts those nearby.
        if (borrowing) {
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(6.0 * range), e -> e != player && e.m_6084_())) {
                e.m_6469_(player.m_269291_().m_269104_(player, player), 5f * power);
            }
            return;
        }
        // Emprunte la technique du joueur le plus proche, puis complète au hasard.
        List<Technique> borrowed = new ArrayList<>();
        // The nearest other live player within 30 blocks, since 900 is 30 squared.
        ServerPlayer near = level.m_8795_(other -> other != player && other.m_6084_()
                        && other.m_20280_(player) < 900.0)
                .stream().min(Comparator.comparingDouble(other -> other.m_20280_(player))).orElse(null);
        if (near != null) {
            Technique theirs = VoileCapabilities.progressOf(near)
                    .map(IVoileProgress::getTechnique).orElse(Technique.NONE);
            // An unchosen technique or amour maudit itself is not borrowed from that player.
            if (theirs != Technique.NONE && theirs != Technique.AMOUR_MAUDIT) {
                borrowed.add(theirs);
            }
        }
        // Random picks fill up to wanted (1, 2 with tier A, 4 at MAXIMUM) without duplicates;
        // guard stops after 40 draws, so a small pool can leave fewer.
        Technique[] pool = Technique.starters();
        int wanted = mode == Mode.MAXIMUM ? 4 : (sigA ? 2 : 1);   // tier A (polyvalence)
        int guard = 0;
        while (borrowed.size() < wanted && guard++ < 40) {
            Technique pick = pool[player.m_217043_().m_188503_(pool.length)];
            if (!borrowed.contains(pick)) borrowed.add(pick);
        }
        // Borrowed power: 0.7 of power, or all of it with tier B, times 1.8 at MAXIMUM: tier B at
        // MAXIMUM lends 1.8.
        float lent = power * (sigB ? 1.0f : 0.7f)   // tier B (maîtrise)
                * (mode == Mode.MAXIMUM ? 1.8f : 1f);
        // Each borrowed art carries its own gesture, sounds and shapes.
        borrowing = true;
        try {
            for (Technique technique : borrowed) {
                // A MAXIMUM borrow runs as NORMAL and LINGER stays LINGER; the short overload
                // gives TRAIT as the form.
                cast(player, level, technique, lent, range,
                        mode == Mode.MAXIMUM ? Mode.NORMAL : mode);
            }
        } finally {
            borrowing = false;
        }
        level.m_8767_(new DustParticleOptions(IVOIRE, 2.2f),
                player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(), 50, 0.9, 0.9, 0.9, 0.03);
        // The message names only the first borrowed technique.
        if (loud(mode) && !borrowed.isEmpty()) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_,
                    SoundSource.PLAYERS, 1.0f, 0.7f);
            player.m_5661_(Component.m_237110_(
                            "voile.technique.amour_maudit.borrowed",
                            Component.m_237115_(borrowed.get(0).nameKey()))
                    .m_130940_(ChatFormatting.WHITE), true);
        }
    }

    private static void vaisseaux(ServerPlayer player, ServerLevel level, float power,
                                  float range, Mode mode, boolean sigA, boolean sigB) {
        // Le sang se paie en vie ; tier A réduit le prix, tier B soigne à
        // chaque coup porté.
        float toll = mode == Mode.LINGER ? 0f : (mode == Mode.MAXIMUM ? 8f : (sigA ? 2f : 4f));
        // Casting needs more than toll + 1 health: with a toll of 4 and 5 health the cast is
        // refused before any cost.
        if (toll > 0 && player.m_21223_() <= toll + 1f) {
            player.m_5661_(
                    Component.m_237115_("voile.technique.vaisseaux.weak")
                            .m_130940_(ChatFormatting.DARK_RED), true);
            return;
        }
        // Health is set directly, not dealt as damage, so no damage reduction applies.
        if (toll > 0) player.m_21153_(player.m_21223_() - toll);

        double length = (mode == Mode.MAXIMUM ? 40.0 : 24.0) * range;
        double width = mode == Mode.MAXIMUM ? 2.6 : 1.2;
        float bite = (mode == Mode.MAXIMUM ? 30f : 13f) * power;
        for (LivingEntity e : alongLook(player, level, length, width)) {
            // Each target's field is zeroed before the hit, as prisme's tier B does.
            e.f_19802_ = 0;
            e.m_6469_(player.m_269291_().m_269104_(player, player), bite);
            // Tier B heals 0.12 of the bite per target, at most 4: a bite of 13 heals 1.56.
            if (sigB) player.m_5634_(Math.min(4f, bite * 0.12f));   // vol transfusionnel
        }
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // Particles follow the gaze every 0.35 blocks from 0.6 out.
        for (double d = 0.6; d < length; d += 0.35) {
            Vec3 pt = eye.m_82549_(look.m_82490_(d));
            level.m_8767_(new DustParticleOptions(SANG, 1.5f),
                    pt.f_82479_, pt.f_82480_, pt.f_82481_, 2, 0.08, 0.08, 0.08, 0);
        }
        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12519_, SoundSource.PLAYERS, 1.0f, mode == Mode.MAXIMUM ? 0.6f : 1.2f);
    }

    private static void boogieWoogie(ServerPlayer player, ServerLevel level, float power,
                                     float range, Mode mode, boolean sigA, boolean sigB) {
        // LINGER does nothing.
        if (mode == Mode.LINGER) return;
        if (mode == Mode.MAXIMUM) {
            // Mélange la foule alentour et l'échange deux à deux.
            List<LivingEntity> crowd = new ArrayList<>(level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(20.0 * range), e -> e != player && e.m_6084_()));
            // The shuffle is seeded by game time, so two MAXIMUM casts in the same tick shuffle
            // the crowd alike.
            Collections.shuffle(crowd, new Random(level.m_46467_()));
            // Pairs are swapped two by two; with an odd count the last entity stays put. The
            // player is not in the crowd.
            for (int i = 0; i + 1 < crowd.size(); i += 2) swap(level, crowd.get(i), crowd.get(i + 1));
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 1.4f, 0.5f);
            return;
        }
        // Reach is 22 * range, or 40 * range with tier A.
        double reach = (sigA ? 40.0 : 22.0) * range;   // tier A (distance)
        LivingEntity target = raycast(player, reach);
        if (target == null) {
            player.m_5661_(
                    Component.m_237115_("voile.technique.boogie_woogie.miss")
                            .m_130940_(ChatFormatting.DARK_GRAY), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12443_,
                    SoundSource.PLAYERS, 0.6f, 1.8f);
            return;
        }
        // The player swaps with the target, and tier B then acts on the target at its new place.
        swap(level, player, target);
        // Tier B — the swapped target is slowed, dazed and hurt.
        if (sigB) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
            target.m_6469_(player.m_269291_().m_269104_(player, player), 6f * power);
        }
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12170_.m_203334_(), SoundSource.PLAYERS, 1.2f, 1.9f);
    }

    /** Échange les positions de deux entités et le montre. */
    private static void swap(ServerLevel level, LivingEntity a, LivingEntity b) {
        // Both positions are read before either move, since the second teleport needs the first
        // entity's old place.
        Vec3 pa = a.m_20182_();
        Vec3 pb = b.m_20182_();
        level.m_8767_(new DustParticleOptions(AMBRE, 2.0f),
                pa.f_82479_, pa.f_82480_ + 1.0, pa.f_82481_, 30, 0.4, 0.7, 0.4, 0.02);
        level.m_8767_(new DustParticleOptions(AMBRE, 2.0f),
                pb.f_82479_, pb.f_82480_ + 1.0, pb.f_82481_, 30, 0.4, 0.7, 0.4, 0.02);
        a.m_6021_(pb.f_82479_, pb.f_82480_, pb.f_82481_);
        b.m_6021_(pa.f_82479_, pa.f_82480_, pa.f_82481_);
        // The same field reflux clears is reset for both entities after the move.
        a.f_19789_ = 0f;
        b.f_19789_ = 0f;
        a.f_19864_ = true;
        b.f_19864_ = true;
    }

    /**
     * Cendres — un cône de feu devant le joueur, qui embrase aussi le sol.
     *
     * <p>Tier A — un cône plus large. Tier B — les brûlés sont aveuglés et
     * marqués.
     */
    private static void cendres(ServerPlayer player, ServerLevel level, float power,
                                float range, Mode mode, boolean sigA, boolean sigB) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        double reach = (mode == Mode.MAXIMUM ? 16.0 : 9.0) * range;
        // A lower dot threshold widens the cone: 0.15 takes about 81 degrees off the gaze, 0.45
        // about 63.
        double cone = sigA || mode == Mode.MAXIMUM ? 0.15 : 0.45;

        // Burn time is 6 * power seconds, tripled at MAXIMUM: power 1 gives 6 or 18.
        int seconds = Math.round(6f * power * scale(mode));
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(reach), e -> e != player && e.m_6084_())) {
            Vec3 to = e.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            if (to.m_82526_(look) < cone) continue;
            e.m_20254_(seconds);
            e.m_6469_(player.m_269291_().m_269104_(player, player),
                    (mode == Mode.MAXIMUM ? 18f : 7f) * power);
            if (sigB) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0));
                // Tier B's mark lasts 120 ticks at 0.25, independent of the burn time.
                TechniqueState.mark(e, level.m_46467_() + 120L, 0.25f);
            }
        }

        // Des rayons en éventail : le sol qu'ils traversent prend feu.
        int lit = 0;
        // r runs from -rays to rays, so 7 rays or 11 at MAXIMUM, each turned r times 0.11 or 0.16
        // radians: at MAXIMUM with tier A the outer rays sit 0.8 off the gaze.
        int rays = mode == Mode.MAXIMUM ? 5 : 3;
        for (int r = -rays; r <= rays; r++) {
            double spread = r * (sigA ? 0.16 : 0.11);
            Vec3 dir = look.m_82524_((float) spread).m_82541_();
            // Each ray is sampled every block from 2 out to reach, and each sample may light one
            // fire.
            for (double d = 2; d < reach; d += 1.0) {
                Vec3 pt = eye.m_82549_(dir.m_82490_(d));
                if (scorch(level, pt)) lit++;
                level.m_8767_(new DustParticleOptions(SUIE, 1.8f),
                        pt.f_82479_, pt.f_82480_, pt.f_82481_, 3, 0.3, 0.3, 0.3, 0.01);
                level.m_8767_(ParticleTypes.f_123783_,
                        pt.f_82479_, pt.f_82480_, pt.f_82481_, 4, 0.5, 0.5, 0.5, 0.02);
            }
        }
        // The extra particle shows only at MAXIMUM and when some fire was lit.
        if (mode == Mode.MAXIMUM && lit > 0) {
            level.m_8767_(ParticleTypes.f_123812_,
                    eye.f_82479_ + look.f_82479_ * reach * 0.6, eye.f_82480_ + look.f_82480_ * reach * 0.6,
                    eye.f_82481_ + look.f_82481_ * reach * 0.6, 1, 0, 0, 0, 0);
        }
        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11705_,
                SoundSource.PLAYERS, 1.1f, mode == Mode.MAXIMUM ? 0.5f : 0.9f);
    }

    /**
     * Allume un feu dans le premier bloc d'air posé sur un sol solide, près
     * du point. N'écrase jamais rien que l'air.
     */
    private static boolean scorch(ServerLevel level, Vec3 at) {
        // The point is rounded to a block position, and a chunk not loaded at x >> 4, z >> 4 is
        // skipped so no chunk is touched.
        var pos = BlockPos.m_274446_(at);
        if (!level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) return false;
        // The column is searched from one above down to three below; the first empty block resting
        // on a block whose top face is sturdy gets the new block.
        for (int dy = 1; dy >= -3; dy--) {
            var here = pos.m_7918_(0, dy, 0);
            var state = level.m_8055_(here);
            var under = here.m_7495_();
            if (state.m_60795_() && level.m_8055_(under).m_60783_(level, under, Direction.UP)) {
                level.m_46597_(here, Blocks.f_50083_.m_49966_());
                return true;
            }
        }
        // False when no fitting spot lies in the five-block column.
        return false;
    }

    private static void gel(ServerPlayer player, ServerLevel level, float power,
                            float range, Mode mode, boolean sigA, boolean sigB) {
        // Radius is 5 * range, or 10 at MAXIMUM, times 1.6 with tier A, then clamped to 2..16:
        // range 1 with tier A gives 8.
        int radius = (int) Math.round((mode == Mode.MAXIMUM ? 10.0 : 5.0) * range
                * (sigA ? 1.6 : 1.0));   // tier A (étendue)
        radius = Math.min(16, Math.max(2, radius));

        BlockPos centre = player.m_20183_();
        int frozen = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Only columns inside the circle dx² + dz² ≤ radius² are scanned.
                if (dx * dx + dz * dz > radius * radius) continue;
                // Le premier fluide trouvé autour des pieds gèle ; un fluide
                // lumineux se fige autrement.
                for (int dy = 2; dy >= -3; dy--) {
                    BlockPos pos = centre.m_7918_(dx, dy, dz);
                    if (level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)
                            && !level.m_6425_(pos).m_76178_()
                            && level.m_8055_(pos).m_60734_() instanceof LiquidBlock) {
                        // A fluid block giving off light becomes a different block from the
                        // others; the others' block depends on the mode.
                        boolean hot = level.m_8055_(pos).m_60791_() > 0;
                        level.m_46597_(pos, hot
                                ? Blocks.f_50080_.m_49966_()
                                : (mode == Mode.MAXIMUM
                                        ? Blocks.f_50354_ : Blocks.f_50449_).m_49966_());
                        frozen++;
                        break;
                    }
                }
            }
        }

        // The entity box is the player's box grown by radius, a cube wider than the frozen circle.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(radius), e -> e != player && e.m_6084_())) {
            e.m_146917_(e.m_146888_() + 200);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120,
                    mode == Mode.MAXIMUM ? 3 : 1));
            e.m_20095_();
            // Tier B (choc thermique) — the frozen are also hurt and marked.
            if (sigB || mode == Mode.MAXIMUM) {
                // This damage uses a different damage source than the other techniques, one not
                // built from the player.
                e.m_6469_(player.m_269291_().m_269109_(),
                        (mode == Mode.MAXIMUM ? 16f : 5f) * power);
                TechniqueState.mark(e, level.m_46467_() + 140L, 0.25f);
            }
        }

        // Particle spread grows with the radius, 0.4 of it horizontally.
        level.m_8767_(new DustParticleOptions(GIVRE, 2.0f),
                player.m_20185_(), player.m_20186_() + 0.6, player.m_20189_(), 90, radius * 0.4, 0.6, radius * 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_175821_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 60, radius * 0.4, 0.8, radius * 0.4, 0.03);
        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                frozen > 0 ? SoundEvents.f_11983_ : SoundEvents.f_144204_,
                SoundSource.PLAYERS, 1.0f, mode == Mode.MAXIMUM ? 0.6f : 1.3f);
    }

    /**
     * Âme malléable — frapper l'âme : la morsure grandit avec la vie déjà
     * perdue par la cible.
     */
    private static void ameMalleable(ServerPlayer player, ServerLevel level, float power,
                                     float range, Mode mode, boolean sigA, boolean sigB) {
        // Reach is 7 * range, or 14 * range at MAXIMUM, which also takes everyone in a box rather
        // than raycasting.
        double reach = (mode == Mode.MAXIMUM ? 14.0 : 7.0) * range;
        List<LivingEntity> touched = new ArrayList<>();
        if (mode == Mode.MAXIMUM) {
            touched.addAll(level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(reach), e -> e != player && e.m_6084_()));
        } else {
            LivingEntity first = raycast(player, reach);
            if (first != null) {
                touched.add(first);
                // The two neighbours are the first two returned within 5 blocks of the target, not
                // the nearest two.
                if (sigA) {   // tier A (propagation) — jusqu'à deux voisins de la cible
                    touched.addAll(level.m_6443_(LivingEntity.class,
                                    first.m_20191_().m_82400_(5.0),
                                    e -> e != player && e != first && e.m_6084_()).stream()
                            .limit(2).toList());
                }
            }
        }
        // A miss draws the beam and returns with no sound.
        if (touched.isEmpty()) {
            beam(level, player, reach, AME);
            return;
        }

        for (LivingEntity e : touched) {
            // The bite grows with missing health: 40 max and 10 current leaves 30 lost, so NORMAL
            // at power 1 deals 4 + 30 * 0.28 = 12.4.
            float lost = Math.max(0f, e.m_21233_() - e.m_21223_());
            float amount = ((mode == Mode.MAXIMUM ? 8f : 4f) + lost * (mode == Mode.MAXIMUM ? 0.45f : 0.28f)) * power;
            // The field is zeroed before the hit, as in prisme's tier B.
            e.f_19802_ = 0;
            e.m_6469_(player.m_269291_().m_269425_(), amount);
            beamTo(level, player, e, AME);
            level.m_8767_(ParticleTypes.f_123746_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.6, e.m_20189_(),
                    24, 0.3, 0.4, 0.3, 0.03);
            // Tier B (contagion) — a killed target hurts those around it and
            // heals the player.
            if (sigB && !e.m_6084_()) {
                for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                        e.m_20191_().m_82400_(5.0), x -> x != player && x.m_6084_())) {
                    victim.m_6469_(player.m_269291_().m_269425_(), 6f * power);
                }
                player.m_5634_(4f * power);
                level.m_8767_(ParticleTypes.f_123745_, e.m_20185_(), e.m_20186_() + 0.6, e.m_20189_(),
                        40, 0.6, 0.6, 0.6, 0.06);
            }
        }
        // MAXIMUM ends by giving the player two effects for 200 ticks at amplifier 1.
        if (mode == Mode.MAXIMUM) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
        }
        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12404_, SoundSource.PLAYERS, 1.1f, mode == Mode.MAXIMUM ? 0.5f : 1.0f);
    }

    /** Les entités prises sur la droite du regard, dans un tube de ce rayon. */
    private static List<LivingEntity> alongLook(ServerPlayer player, ServerLevel level,
                                                double length, double radius) {
        // The box sweeps the player's box along the gaze and grows it by radius, then each
        // candidate is tested against the tube.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        var box = player.m_20191_().m_82369_(look.m_82490_(length)).m_82400_(radius);
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> e != player && e.m_6084_())) {
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            // along is the distance of the entity's centre along the gaze; anything behind the eye
            // or past length is dropped.
            double along = to.m_82526_(look);
            if (along < 0 || along > length) continue;
            // The perpendicular distance must be within radius plus half the entity's width: 1.5
            // sideways, radius 1.2 and width 0.6 gives 1.5 ≤ 1.5, so it is kept.
            if (to.m_82546_(look.m_82490_(along)).m_82553_() <= radius + e.m_20205_() * 0.5) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Mirage — pose un leurre devant le joueur et y détourne ceux qui le
     * visaient.
     */
    private static void mirage(ServerPlayer player, ServerLevel level, float power,
                               float range, Mode mode, boolean sigA, boolean sigB) {
        double reach = 12.0 * range;
        // Decoy life in ticks: 160, 320 with tier B, tripled at MAXIMUM.
        int vie = (int) ((sigB ? 320 : 160) * scale(mode));   // tier B — le leurre dure plus

        // Le double est posé devant le joueur.
        Vec3 look = player.m_20154_();
        // The decoy stands 2.5 blocks ahead horizontally at the player's feet height.
        Vec3 ou = player.m_20182_().m_82520_(look.f_82479_ * 2.5, 0, look.f_82481_ * 2.5);
        ArmorStand leurre = new ArmorStand(level, ou.f_82479_, ou.f_82480_, ou.f_82481_);
        leurre.m_6842_(false);
        leurre.m_20242_(false);
        leurre.m_6593_(player.m_5446_());
        leurre.m_20340_(true);
        leurre.m_146922_(player.m_146908_());
        // The decoy joins the level before the retargeting, so mobs are handed an entity already
        // in the world.
        level.m_7967_(leurre);

        // Détournement : ce qui visait le maître suit l'image.
        int detournes = 0;
        // Only mobs within 12 * range whose target is the player are turned to the decoy.
        for (Mob m : level.m_6443_(Mob.class,
                player.m_20191_().m_82400_(reach), e -> e.m_6084_() && e.m_5448_() == player)) {
            m.m_6710_(leurre);
            detournes++;
        }

        Fx.spiral(level, player.m_20182_(), MIRE, 1.1f);
        Fx.spiral(level, ou, MIRE, 1.1f);
        Fx.tether(level, player.m_20182_().m_82520_(0, 1, 0), ou.m_82520_(0, 1, 0), MIRE);
        orb(level, ou.m_82520_(0, 1, 0), MIRE, 24, 0.5);
        // tier A (piège) — le leurre garde une charge pour sa disparition.
        CreationManager.programmeDisparition(level, leurre, vie, Technique.MIRAGE.colour(),
                sigA || mode == Mode.MAXIMUM ? 6f * power : 0f);

        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS,
                1.0f, mode == Mode.MAXIMUM ? 0.6f : 1.0f);
        // The count message appears only if some mob was turned.
        if (detournes > 0) player.m_5661_(
                Component.m_237110_("voile.technique.mirage.detourne", detournes), true);
    }

    /**
     * Sismique — onde de choc qui frappe et soulève ce qui se tient au sol
     * autour du joueur.
     */
    private static void sismique(ServerPlayer player, ServerLevel level, float power,
                                 float range, Mode mode, boolean sigA, boolean sigB) {
        // Radius is 7 * range, or 2.6 times that at MAXIMUM; damage 7 or 26, times power.
        double rayon = 7.0 * range * (mode == Mode.MAXIMUM ? 2.6 : 1.0);
        float degats = (mode == Mode.MAXIMUM ? 26f : 7f) * power;
        int vagues = (sigB || mode == Mode.MAXIMUM) ? 2 : 1;   // tier B (cadence)

        for (int v = 0; v < vagues; v++) {
            // The second wave has 0.7 of the radius and 0.55 of the damage, so entities near the
            // player are struck twice.
            double r = rayon * (v == 0 ? 1.0 : 0.7);
            Fx.shockwave(level, player.m_20182_(), TERRE, (float) r);
            for (LivingEntity cible : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(r), e -> e != player && e.m_6084_())) {
                // Targets more than 2.2 blocks above the player are skipped, and ones in the air
                // more than 1.2 above as well.
                if (cible.m_20186_() - player.m_20186_() > 2.2) continue;   // pas les cimes
                if (!cible.m_20096_() && cible.m_20186_() - player.m_20186_() > 1.2) continue;
                cible.m_6469_(player.m_269291_().m_269104_(player, player),
                        degats * (v == 0 ? 1f : 0.55f));
                cible.m_5997_(0, 0.62, 0);
                cible.f_19864_ = true;
                Fx.impact(level, cible.m_20182_(), TERRE, 1.2f);
            }
        }

        // Le sol soulevé : des éclats du bloc sous les pieds.
        BlockPos sous = player.m_20183_().m_7495_();
        BlockState dessous = level.m_8055_(sous);
        if (!dessous.m_60795_()) {
            for (int i = 0; i < 60; i++) {
                // Angle and distance are uniform, so the 60 fragments cluster towards the centre.
                double a = level.m_213780_().m_188500_() * Math.PI * 2;
                double d = level.m_213780_().m_188500_() * rayon;
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, dessous),
                        player.m_20185_() + Math.cos(a) * d, player.m_20186_() + 0.15,
                        player.m_20189_() + Math.sin(a) * d,
                        1, 0, 0.25, 0, 0.12);
            }
        }

        // tier A (fissure) — le sol immobilise ce qu'il a pris.
        if (sigA || mode == Mode.MAXIMUM) {
            // The root lasts 80 ticks, or 240 at MAXIMUM, and reaches everyone in the radius
            // without the height checks.
            long jusqua = level.m_46467_() + Math.round(80f * scale(mode));
            for (LivingEntity cible : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(rayon),
                    e -> e != player && e.m_6084_())) {
                TechniqueState.markRooted(cible, jusqua);
            }
        }

        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS,
                1.1f, mode == Mode.MAXIMUM ? 0.42f : 0.62f);
    }

    /**
     * Prisme — un rayon qui se divise en deux branches à chaque cible
     * touchée.
     */
    private static void prisme(ServerPlayer player, ServerLevel level, float power,
                               float range, Mode mode, boolean sigA, boolean sigB) {
        // Reach 22 * range, or 1.8 times that at MAXIMUM; damage 6.5 or 24, times power.
        double portee = 22.0 * range * (mode == Mode.MAXIMUM ? 1.8 : 1.0);
        float degats = (mode == Mode.MAXIMUM ? 24f : 6.5f) * power;
        // Depth 2, 3 with tier A, plus 1 at MAXIMUM; with doubling branches depth 4 can strike up
        // to 1 + 2 + 4 + 8 = 15 targets.
        int profondeur = (sigA ? 3 : 2) + (mode == Mode.MAXIMUM ? 1 : 0);   // tier A (ramification)

        divise(player, level, player.m_146892_(), player.m_20154_(),
                portee, degats, profondeur, sigB || mode == Mode.MAXIMUM /* tier B (impact) */,
                new HashSet<>());
        if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS,
                1.0f, mode == Mode.MAXIMUM ? 0.5f : 1.45f);
    }

    /** Un tronçon de Prisme, puis deux ramifications. Chaque cible n'est touchée qu'une fois. */
    private static void divise(ServerPlayer player, ServerLevel level, Vec3 depart, Vec3 sens,
                               double portee, float degats, int reste, boolean perce,
                               Set<UUID> touches) {
        // Recursion stops on exhausted depth or when damage falls under 0.6: power 0.1 gives 0.65,
        // then 0.39, so only one hit.
        if (reste <= 0 || degats < 0.6f) return;
        Vec3 fin = depart.m_82549_(sens.m_82490_(portee));
        LivingEntity trouve = null;
        double meilleur = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(depart, fin).m_82400_(1.5),
                e -> e != player && e.m_6084_() && !touches.contains(e.m_20148_()))) {
            // A candidate counts only if the segment crosses its box grown by 0.3; the closest
            // crossing point to the start wins.
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.3).m_82371_(depart, fin);
            if (hit.isEmpty()) continue;
            double d = hit.get().m_82557_(depart);
            if (d < meilleur) { meilleur = d; trouve = e; }
        }
        // With nothing crossed the segment is drawn to its full end and this branch stops.
        if (trouve == null) {
            Fx.beam(level, depart, fin, PRISME, 0.12f);
            return;
        }
        Vec3 corps = trouve.m_20182_().m_82520_(0, trouve.m_20206_() * 0.55, 0);
        Fx.beam(level, depart, corps, PRISME, 0.14f);
        Fx.impact(level, corps, PRISME, 1.0f);
        Sfx.toucher(level, corps, Technique.PRISME);
        // The UUID is added before branching, and the set is shared by every branch, so the first
        // branch to reach a target, the -25 degree one, takes it.
        touches.add(trouve.m_20148_());
        if (perce) trouve.f_19802_ = 0;   // tier B — ignore la fenêtre d'invulnérabilité
        trouve.m_6469_(player.m_269291_().m_269104_(player, player), degats);
        // Deux branches autour du sens de l'impact, à plus ou moins 25 degrés.
        for (int cote = -1; cote <= 1; cote += 2) {
            double a = Math.toRadians(25 * cote);
            double cos = Math.cos(a), sin = Math.sin(a);
            Vec3 branche = new Vec3(
                    sens.f_82479_ * cos - sens.f_82481_ * sin, sens.f_82480_,
                    sens.f_82479_ * sin + sens.f_82481_ * cos).m_82541_();
            divise(player, level, corps, branche, portee * 0.75, degats * 0.6f, reste - 1, perce, touches);
        }
    }

    /**
     * Marée — alterne d'un lancer à l'autre entre attirer (flux) et
     * repousser (reflux).
     */
    private static void maree(ServerPlayer player, ServerLevel level, float power,
                              float range, Mode mode, boolean sigA, boolean sigB) {
        double rayon = 9.0 * range * (mode == Mode.MAXIMUM ? 2.2 : 1.0);
        // A player without an entry starts on the pull phase.
        boolean flux = MAREE_PHASE.computeIfAbsent(player.m_20148_(), k -> Boolean.TRUE);
        List<LivingEntity> autour = level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(rayon),
                e -> e != player && e.m_6084_());

        if (flux) {
            // Tout vers soi.
            for (LivingEntity cible : autour) {
                Vec3 vers = player.m_20182_().m_82546_(cible.m_20182_());
                double d = vers.m_82553_();
                // Entities within 0.6 blocks are neither pulled nor hurt.
                if (d < 0.6) continue;
                // The pull grows with distance and is capped at 1.1: power 1 at 6 blocks gives
                // 0.56, at 15 blocks 1.4 capped to 1.1.
                Vec3 tire = vers.m_82541_().m_82490_(Math.min(1.1, 0.28 * power * (d / 3.0)));
                cible.m_5997_(tire.f_82479_, 0.12, tire.f_82481_);
                cible.f_19864_ = true;
                cible.m_6469_(player.m_269291_().m_269104_(player, player), 2f * power);
                // tier A — ceux qu'on attire sont marqués.
                if (sigA || mode == Mode.MAXIMUM) {
                    TechniqueState.mark(cible, level.m_46467_() + 120L, 0.35f);
                }
                Fx.tether(level, cible.m_20182_().m_82520_(0, cible.m_20206_() * 0.5, 0),
                        player.m_20182_().m_82520_(0, 1, 0), FLOT);
            }
            Fx.shockwave(level, player.m_20182_(), FLOT, (float) (rayon * 0.6));
            if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11775_, SoundSource.PLAYERS,
                    1.2f, 0.75f);
            player.m_5661_(
                    Component.m_237115_("voile.technique.maree.flux"), true);
        } else {
            // Tout hors de soi.
            float degats = (mode == Mode.MAXIMUM ? 30f : 9f) * power;
            for (LivingEntity cible : autour) {
                double d = cible.m_20182_().m_82554_(player.m_20182_());
                // The share falls from 1.4 at the player to 0.4 at the radius, floored at 0.35: at
                // 4.5 blocks of a 9-block radius it is 0.9.
                float part = (float) Math.max(0.35, 1.4 - d / rayon);  // décroît avec la distance
                cible.m_6469_(player.m_269291_().m_269104_(player, player), degats * part);
                // tier B — au contact, un second coup.
                if (sigB && d < 3.0) {
                    cible.f_19802_ = 0;
                    cible.m_6469_(player.m_269291_().m_269104_(player, player), degats * part);
                }
                Vec3 loin = cible.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(0.95 * power);
                cible.m_5997_(loin.f_82479_, 0.42, loin.f_82481_);
                cible.f_19864_ = true;
                Fx.impact(level, cible.m_20182_().m_82520_(0, cible.m_20206_() * 0.5, 0), FLOT, 1.4f);
            }
            Fx.shockwave(level, player.m_20182_(), FLOT, (float) rayon);
            Fx.burst(level, player.m_20182_().m_82520_(0, 1, 0), FLOT, (float) (rayon * 0.4));
            if (loud(mode)) level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_215771_, SoundSource.PLAYERS,
                    1.0f, 1.35f);
            player.m_5661_(
                    Component.m_237115_("voile.technique.maree.reflux"), true);
        }

        // Un lancer persistant ne fait pas tourner le cycle.
        if (mode != Mode.LINGER) {
            MAREE_PHASE.put(player.m_20148_(), !flux);
        }
    }

    /**
     * L'art de bâtir : selon la forme, un rempart, une salve de pointes ou
     * un outil.
     */
    private static void construction(ServerPlayer player, ServerLevel level, float power,
                                     float range, Mode mode, boolean sigA, boolean sigB) {
        // The form is read from progress, not the cast's form argument, with OUTIL when progress
        // is absent.
        var forme = VoileCapabilities.progressOf(player)
                .map(p -> Technique.CONSTRUCTION.forme(p.getForme())).orElse(Forme.OUTIL);
        int teinte = Technique.CONSTRUCTION.colour();
        float ampleur = mode == Mode.MAXIMUM ? 2.4f : 1f;
        // Duration 1200 ticks, 1600 with tier B, times 2.4 at MAXIMUM: up to 3840.
        int duree = (int) ((sigB ? 1600 : 1200) * ampleur);   // 60 s

        switch (forme) {
            case REMPART -> {
                // Wall side 5, or 7 with tier A, with 3 as the next argument.
                int cote = 5 + (sigA ? 2 : 0);   // tier A — un rempart plus large
                Creation.rempart(player, level, cote, 3, duree, teinte);
            }
            case SALVE -> {
                // Three spikes reaching 10 * range, dealing 9 * power times ampleur, lasting half
                // the duration.
                int nombre = 3;
                Creation.pointes(player, level, nombre, 10.0 * range,
                        9f * power * ampleur, duree / 2, teinte);
            }
            default -> {
                // Tool size: round(2 + power * 2), or * 3 with tier A: power 1.2 gives 4, or 6
                // with tier A.
                int grande = Math.round(2f + power * (sigA ? 3f : 2f));
                Creation.outil(player, level, duree, teinte, grande, false);
            }
        }
        Sfx.creation(level,
                player.m_20182_().m_82520_(0, 1, 0), ampleur);
        Fx.rune(level, player.m_20182_(), Technique.CONSTRUCTION.rgb(), 2f * ampleur, 24);
        // The advancement is awarded on every cast, lingering ones included.
        VoileAdvancements.award(player, "creation");
    }

    /**
     * L'art de la forge : selon la forme, une cage, une salve de pointes ou
     * une pluie d'étoiles.
     */
    private static void courroux(ServerPlayer player, ServerLevel level, float power,
                                 float range, Mode mode, boolean sigA, boolean sigB) {
        // As in construction, the form comes from progress, falling back to OUTIL.
        var forme = VoileCapabilities.progressOf(player)
                .map(p -> Technique.COURROUX.forme(p.getForme())).orElse(Forme.OUTIL);
        int teinte = Technique.COURROUX.colour();
        float ampleur = mode == Mode.MAXIMUM ? 2.4f : 1f;
        // Duration 240, 400 with tier B, times 2.4 at MAXIMUM.
        int duree = (int) ((sigB ? 400 : 240) * ampleur);

        switch (forme) {
            case REMPART -> {
                Creation.cage(player, level, 14.0 * range, duree, teinte);
            }
            case SALVE -> {
                // Ten mouths, 16 with tier A, reaching 9 * range, each dealing 7 * power times
                // ampleur.
                int bouches = sigA ? 16 : 10;
                Creation.pointes(player, level, bouches, 9.0 * range,
                        7f * power * ampleur, duree, teinte);
            }
            default -> {
                // Eight stars, 12 with tier A, lasting three times the duration.
                int nombre = sigA ? 12 : 8;
                Creation.etoiles(player, level, nombre, duree * 3, teinte);
            }
        }
        Sfx.creation(level,
                player.m_20182_().m_82520_(0, 1, 0), ampleur * 1.3f);
        Fx.burst(level, player.m_20182_().m_82520_(0, 1.2, 0), Technique.COURROUX.rgb(),
                3f * ampleur);
        Fx.rune(level, player.m_20182_(), Technique.COURROUX.rgb(), 2.6f * ampleur, 20);
        // Two advancements follow every cast, lingering ones included.
        VoileAdvancements.award(player, "creation");
        VoileAdvancements.award(player, "courroux");
    }

    // ---- Shared visual vocabulary. ----

    /** A burst of charge around a point. */
    private static void orb(ServerLevel level, Vec3 centre, Vector3f colour, int count, double spread) {
        // Half the given count becomes dust particles: 60 gives 30.
        Fx.burst(level, centre, colour, (float) spread);
        level.m_8767_(new DustParticleOptions(colour, 2.4f),
                centre.f_82479_, centre.f_82480_, centre.f_82481_, count / 2, spread, spread, spread, 0.02);
    }

    /** A crossed slash across a target. */
    private static void slash(ServerLevel level, LivingEntity target, Vec3 look, Vector3f colour) {
        Vec3 mid = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        // Slash size is 1.6 times the target's width, at least 1; the second slash is turned 0.6
        // radians and 0.85 as large.
        float size = (float) Math.max(1.0, target.m_20205_() * 1.6);
        Fx.slash(level, mid, look, colour, size);
        Fx.slash(level, mid, look.m_82524_(0.6f), colour, size * 0.85f);
        Fx.impact(level, mid, colour, size * 0.6f);
    }

    // ---- Targeting and beams. ----

    /** Living entity within range along the player's gaze, or {@code null}. */
    private static LivingEntity raycast(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));

        // The segment stops at the first solid block, so entities behind a wall are not found.
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }

        var box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        // The box sweeps the player's box along the gaze and grows by 1; range squared is passed
        // as the maximum squared distance.
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player, eye, end, box, e -> e instanceof LivingEntity && e != player && e.m_6087_(),
                range * range);
        // A hit that is not a LivingEntity, or no hit, gives null.
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /** Beam particles along the gaze, stopped by the first wall. */
    private static void beam(ServerLevel level, ServerPlayer player, double range, Vector3f colour) {
        // The beam starts 0.15 below the eye, matching beamTo and chaine's first link.
        Vec3 eye = player.m_146892_().m_82520_(0, -0.15, 0);
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));

        BlockHitResult block = level.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // The impact shows only when a wall ends the beam.
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
            Fx.impact(level, end, colour, 0.9f);
        }
        Fx.beam(level, eye, end, colour, 0.16f);
    }

    /** A tether string between two points. */
    private static void link(ServerLevel level, Vec3 from, Vec3 to, Vector3f colour) {
        Fx.tether(level, from, to, colour);
    }

    /** Beam from the gaze towards a chosen target. */
    private static void beamTo(ServerLevel level, ServerPlayer player, LivingEntity target, Vector3f colour) {
        Vec3 from = player.m_146892_().m_82520_(0, -0.15, 0);
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Fx.beam(level, from, to, colour, 0.18f);
        // The impact is 1.3 times the target's width, at least 0.9.
        Fx.impact(level, to, colour, (float) Math.max(0.9, target.m_20205_() * 1.3));
    }

    /** Forgets a player's transient technique state. Session-scoped by design. */
    public static void forget(ServerPlayer player) {
        // Only the Maree phase is dropped; a player without an entry starts again on the pull
        // phase.
        MAREE_PHASE.remove(player.m_20148_());
    }

    /** Drops every player's Maree phase. */
    public static void clear() {
        MAREE_PHASE.clear();
    }

    /** Nudges a mob away from a point, keeping its vertical motion. */
    static void repel(Mob mob, Vec3 from) {
        // A mob exactly at the point has no direction, so it is sent along +x.
        Vec3 away = mob.m_20182_().m_82546_(from);
        if (away.m_82556_() < 1.0E-4) away = new Vec3(1, 0, 0);
        // The push is 0.28 horizontally; the vertical component is copied from the mob's current
        // motion.
        away = away.m_82541_().m_82490_(0.28);
        mob.m_20334_(away.f_82479_, mob.m_20184_().f_82480_, away.f_82481_);
        mob.f_19864_ = true;
    }
}
