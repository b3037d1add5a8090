package fr.veldelio.voile.combat;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketJuice;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.skill.Skills;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le PAS DE VOILE — un dash serré. Ça se paie en énergie, avec un court délai entre deux.
 */
public final class VoileStep {

    private static final float COST = 20f; // coût de base d'un pas
    private static final int COOLDOWN = 12;// délai entre deux pas, en ticks
    private static final double PUSH = 1.05; // élan horizontal de base

    private static final Vector3f STEP = new Vector3f(0.22f, 0.33f, 0.7f);
    private static final Map<UUID, Long> LAST = new HashMap<>();

    private VoileStep() {}

    /**
     * Tente le pas. Rien ne se passe sans voile réveillée ou pendant le délai ;
     * sans assez d'énergie, un son sourd répond et le pas n'est pas pris.
     */
    public static void dash(ServerPlayer p) {
        ICursedEnergy cap = VoileCapabilities.of(p).orElse(null);
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElse(null);
        if (cap == null || prog == null || !cap.isFluxActive()) return; // pas de voile réveillée = pas de pas

        long now = p.m_9236_().m_46467_();
        // next holds the tick of the last accepted step, not a future tick.
        Long next = LAST.get(p.m_20148_());
        // les skills raccourcissent le délai, jamais sous 4 ticks
        if (next != null && now - next < Math.max(4, COOLDOWN - Skills.dashCooldownCut(prog))) return;

        // Three multipliers stack on the base of 20. With all of them at 1, a step costs 20.
        float coût = COST * Bonuses.costFactor(prog) * Skills.dashCostFactor(prog) * Bonuses.dashCostFactor(prog);
        if (!CombatHandler.pay(p, cap, prog, coût)) {
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12018_,
                    SoundSource.PLAYERS, 0.35f, 1.6f); // « non » sourd : pas d'énergie
            return;
        }
        // The cooldown is only stamped after a successful payment. A failed attempt can be retried
        // at once.
        LAST.put(p.m_20148_(), now);

        // une bosse dans le sens du regard — l'horizontale seule
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A near-vertical look leaves almost no horizontal part. Normalising it would give a wild
        // direction.
        if (flat.m_82556_() < 1.0E-4) {
            // regard droit en haut ou en bas — le pas part devant, selon le lacet
            double ry = Math.toRadians(p.m_146908_());
            // Yaw 0 gives (0, 0, 1), so the step goes toward +Z.
            flat = new Vec3(-Math.sin(ry), 0, Math.cos(ry));
        }
        // Normalising before scaling makes the push independent of pitch.
        flat = flat.m_82541_().m_82490_(PUSH * Skills.dashDistance(prog));

        // This replaces the current velocity outright. The vertical part is one of two fixed
        // lifts, 0.42 or 0.18.
        p.m_20334_(flat.f_82479_, p.m_20096_() ? 0.42 : 0.18, flat.f_82481_);
        p.f_19864_ = true;    // le mouvement est envoyé au client
        p.f_19789_ = 0f;

        ServerLevel sl = (ServerLevel) p.m_9236_();
        sl.m_8767_(new DustParticleOptions(STEP, 1.6f),
                p.m_20185_(), p.m_20186_() + 0.9, p.m_20189_(), 30, 0.4, 0.6, 0.4, 0.02);
        sl.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.55f, 1.8f);
        VoileNetwork.syncTo(p, cap);
        VoileNetwork.toPlayer(p, new PacketJuice((byte) 6, 1f, p.m_20185_(), p.m_20186_(), p.m_20189_()));
        // Each step counts as ESQUIVE, so back-to-back steps fall to the 0.3 repeat factor.
        Panache.geste(p, Panache.Geste.ESQUIVE);
    }

    /** Vide les délais de tous les joueurs. */
    public static void clear() {
        LAST.clear();
    }
}
