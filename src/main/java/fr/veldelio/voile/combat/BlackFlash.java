package fr.veldelio.voile.combat;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.contract.ContractBoard;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.item.CursedToolEvents;
import fr.veldelio.voile.network.PacketBlackFlash;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.progress.XpSources;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.world.Murmures;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Résolution de la Frappe Noire. */
public final class BlackFlash {

    private static final Vector3f INK = new Vector3f(0.05f, 0.02f, 0.07f);
    private static final Vector3f BLOOD = new Vector3f(0.77f, 0.09f, 0.12f);

    private BlackFlash() {}

    /** Le coup est-il encore dans la {@code concentrationWindow} ? */
    public static boolean windowOpen(ICursedEnergy cap, IVoileProgress progress, long now) {
        // A press tick later than now gives a negative gap, which counts as outside the window
        // rather than inside it.
        long since = now - cap.getFluxPressTick();
        return since >= 0
                && since <= VoileConfig.CFG.concentrationWindow.get()
                        + Skills.concentrationBonus(progress)
                        + Bonuses.concentrationBonus(progress);
    }

    /** Le coup tombe-t-il dans la {@code perfectWindow} ? */
    public static boolean isPerfect(ICursedEnergy cap, long now) {
        long since = now - cap.getFluxPressTick();
        return since >= 0 && since <= VoileConfig.CFG.perfectWindow.get();
    }

    /**
     * Probabilité de Frappe Noire d'un coup, en tenant compte de tous les bonus,
     * dans cet ordre :
     * <ol>
     *   <li>base + progression + outil, + bonus perfectWindow, + bonus de parade ;</li>
     *   <li>+ bonus par cœur manquant sous la moitié de la vie ;</li>
     *   <li>doublée à chaque Frappe Noire de la chaîne en cours (x2^chaîne) ;</li>
     *   <li>x le multiplicateur de {@link VoileRules} ;</li>
     *   <li>x le facteur de {@link Panache} ;</li>
     *   <li>plafonnée à {@code blackFlashMaxChance}.</li>
     * </ol>
     */
    public static double chanceFor(
            ServerPlayer attacker, ICursedEnergy cap, IVoileProgress progress, long now) {
        VoileConfig c = VoileConfig.CFG;
        double chance =
                c.blackFlashBaseChance.get()
                        + Bonuses.blackFlashBonus(progress)
                        + CursedToolEvents.blackFlashBonus(attacker);
        // Only the press timing is checked here, so a perfect hit also stacks with every bonus
        // that follows.
        if (isPerfect(cap, now)) chance += c.blackFlashPerfectBonus.get();
        long sinceHurt = now - cap.getLastHurtTick();
        if (sinceHurt >= 0 && sinceHurt <= c.blackFlashParryWindow.get())
            chance += c.blackFlashParryBonus.get() + Skills.parryBonus(progress);
        float max = attacker.m_21233_();
        float hp = attacker.m_21223_();
        if (hp < max * 0.5f) {
            // Each heart is two health points. With max 20 and hp 6, that is 7 missing hearts
            // times the heart bonus. The bonus applies only below half health.
            double missingHearts = (max - hp) / 2.0;
            chance += c.blackFlashHeartBonus.get() * missingHearts;
        }
        long sinceFlash = now - cap.getLastBlackFlashTick();
        if (sinceFlash >= 0 && sinceFlash <= c.blackFlashChainWindow.get()) {
            // The chain is capped before doubling to keep the multiplier bounded. A chain of 2
            // multiplies by 4, and the cap below still applies.
            int chain = Math.min(cap.getBlackFlashChain(), c.blackFlashMaxChain.get());
            chance *= Math.pow(2.0, chain);
        }
        chance *= VoileRules.blackFlashChance();
        chance *= Panache.blackFlashFactor(attacker);
        // The cap comes last, so no multiplier can carry the chance past it.
        return Math.min(chance, c.blackFlashMaxChance.get());
    }

    /** Joueurs dont chaque coup est une Frappe Noire garantie. */
    public static final Set<UUID> GUARANTEED = new HashSet<>();

    /**
     * Frappes Noires « promises » : une seule, consommée au prochain jet
     * (cf. {@link #promise} / {@link #roll}).
     */
    private static final Set<UUID> PROMISED = new HashSet<>();

    /** Promet une Frappe Noire garantie au prochain coup du joueur. */
    public static void promise(ServerPlayer player) {
        PROMISED.add(player.m_20148_());
    }

    /** Tire (ou impose, si garantie ou promise) la Frappe Noire d'un coup ; consomme la promesse. */
    public static boolean roll(
            ServerPlayer attacker, ICursedEnergy cap, IVoileProgress progress, long now) {
        if (GUARANTEED.contains(attacker.m_20148_())) return true;
        // Guaranteed players are checked first, so their promise is kept for later. remove() is
        // true only once, so a promise is spent on a single roll.
        if (PROMISED.remove(attacker.m_20148_())) return true;
        return attacker.m_217043_().m_188500_() < chanceFor(attacker, cap, progress, now);
    }

    /** Réinitialise les listes de garanties. */
    public static void clear() {
        GUARANTEED.clear();
        PROMISED.clear();
    }

    /**
     * Déclenche la Frappe Noire : chaîne, Éveil, gel de la victime et effets
     * visuels, relayés aux autres clients.
     */
    public static void detonate(
            ServerPlayer attacker,
            LivingEntity victim,
            ICursedEnergy cap,
            IVoileProgress progress,
            ServerLevel level) {
        VoileConfig c = VoileConfig.CFG;
        long now = level.m_46467_();

        // The last flash tick is read before line 141 overwrites it with now.
        long sinceFlash = now - cap.getLastBlackFlashTick();
        // Outside the chain window the chain restarts at 1. Inside it, the chain grows by one up
        // to the configured maximum.
        int chain =
                (sinceFlash >= 0 && sinceFlash <= c.blackFlashChainWindow.get())
                        ? Math.min(cap.getBlackFlashChain() + 1, c.blackFlashMaxChain.get())
                        : 1;
        cap.setBlackFlashChain(chain);
        cap.setLastBlackFlashTick(now);
        cap.setAwakening(c.awakeningDuration.get() + Skills.awakeningBonus(progress));
        progress.addBlackFlash();
        XpSources.blackFlash(attacker, chain);
        ContractBoard.onBlackFlash(attacker);
        Murmures.surCoupNoir(attacker);
        VoileAdvancements.award(attacker, "coup_noir");
        // This is never awarded if the configured maximum chain is below 3.
        if (chain >= 3) VoileAdvancements.award(attacker, "chaine_noire");

        FreezeManager.freeze(
                victim, c.hitStopTicks.get() + Skills.hitStopBonus(progress));

        // Effects are centred at 60% of the victim's height.
        Vec3 p = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
        Vec3 axis = attacker.m_20154_();
        // The minimum size is 1.6. A victim width of 0.6 gives 1.32, so 1.6 is used.
        float size = (float) Math.max(1.6, victim.m_20205_() * 2.2);
        Fx.slash(level, p, axis, INK, size);
        Fx.slash(level, p, axis.m_82524_(1.2f), BLOOD, size * 0.9f);
        Fx.impact(level, p, BLOOD, size * 0.8f);
        Fx.shockwave(level, victim.m_20182_(), INK, size * 2.4f);
        level.m_8767_(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123747_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(new DustParticleOptions(INK, 3.4f), p.f_82479_, p.f_82480_, p.f_82481_,
                60, 0.4, 0.4, 0.4, 0.04);
        level.m_8767_(new DustParticleOptions(BLOOD, 1.6f), p.f_82479_, p.f_82480_, p.f_82481_,
                36, 0.6, 0.6, 0.6, 0.08);

        // This is sent after the chain is updated, so the packet carries the new count.
        VoileNetwork.blackFlashAround(
                attacker, new PacketBlackFlash(p.f_82479_, p.f_82480_, p.f_82481_, attacker.m_19879_(), chain));
    }
}
