package fr.veldelio.voile.sound;

import fr.veldelio.voile.progress.Technique;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sons de combat : voix par école, impacts et résonances.
 *
 * <p>Les sons différés sont mis en file et joués par un minuteur côté
 * serveur une fois leur tour venu.</p>
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class Sfx {
    private Sfx() {}

    /** Plafond d'échos en attente, au cas où une boucle en empilerait trop. */
    private static final int MAX_EN_ATTENTE = 512;

    /**
     * A queued sound keeps its coordinates as plain doubles and its due time on the same reduced
     * int scale that onServerTick computes, so both sides must reduce the clock value the same
     * way.
     */
    private record Differe(ServerLevel level, double x, double y, double z, SoundEvent son,
                           SoundSource source, float volume, float hauteur, int quand) {}

    /**
     * A shared static queue. onServerTick removes entries as they come due, and server stop or
     * reset() clears it entirely; until then it holds ServerLevel references.
     */
    private static final List<Differe> ATTENTE = new ArrayList<>();

    /** La voix d'une école. */
    public enum Voix {
        LAME, ONDE, LIEN, SOUFFLE;

        SoundEvent evenement() {
            return switch (this) {
                case LAME -> VoileSounds.VOIX_LAME.get();
                case ONDE -> VoileSounds.VOIX_ONDE.get();
                case LIEN -> VoileSounds.VOIX_LIEN.get();
                case SOUFFLE -> VoileSounds.VOIX_SOUFFLE.get();
            };
        }
    }

    /** L'école qui parle pour une technique donnée. */
    public static Voix voix(Technique technique) {
        // The switch has no default, so a new Technique constant fails to compile until it is
        // given a school here. NONE falls back to ONDE.
        return switch (technique) {
            case ECLAT, DEMANTELEMENT, VAISSEAUX, PRISME -> Voix.LAME;
            case POUSSEE, LEST, REFLUX, SISMIQUE, MAREE, ILLIMITE, BOOGIE_WOOGIE -> Voix.ONDE;
            case FILAMENTS, CHAINE, ANCRAGE, MOISSON, AMOUR_MAUDIT,
                 DIX_OMBRES, CONSTRUCTION, COURROUX -> Voix.LIEN;
            case BRAISE, ECHO, FRISSON, RUINE, CENDRES, GEL, AME_MALLEABLE, MIRAGE -> Voix.SOUFFLE;
            case NONE -> Voix.ONDE;
        };
    }

    /**
     * Une hauteur dérivée de la couleur de la technique : chaque technique a
     * sa propre "signature vocale", stable d'une session à l'autre.
     */
    public static float hauteur(Technique technique) {
        // hauteur entre 0.82 et 1.22, déterministe sur la couleur
        return 0.82F + (brasse(technique.colour()) % 1000) / 1000.0F * 0.40F;
    }

    /**
     * Integer mixer: the wrapping multiplications and xor-shifts spread the colour bits, and the
     * final mask keeps the result non-negative so that % 1000 gives 0 to 999. The pitch therefore
     * runs from 0.82 to 1.2196 and never quite reaches 1.22. For example, a mixed value of 1500
     * gives 500, so the pitch is 0.82 + 0.5 × 0.40 = 1.02.
     */
    private static int brasse(int x) {
        x ^= x >>> 16;
        x *= 0x7feb352d;
        x ^= x >>> 15;
        x *= 0x846ca68b;
        x ^= x >>> 16;
        return x & 0x7fffffff;
    }

    // ------------------------------------------------------------------
    // jets de technique
    // ------------------------------------------------------------------

    /**
     * Le jet de voix + le sifflement de l'attaque + un écho discret :
     * la formule commune à toutes les techniques.
     */
    public static void technique(ServerLevel level, Vec3 at, Technique technique, float force) {
        Voix v = voix(technique);
        float p = hauteur(technique);
        // Force is capped at 1 but not floored: force 0 gives volume 0.85, and force 1 or more
        // gives 1.20.
        float vol = 0.85F + 0.35F * Math.min(1.0F, force);

        // la voix elle-même
        jouer(level, at, v.evenement(), SoundSource.PLAYERS, vol, p);
        // le sifflement qui laisse entendre l'attaque
        differe(level, at, SoundEvents.f_276532_, SoundSource.PLAYERS, 0.35F * vol, p * 1.35F, 2);
        // une queue d'écho selon l'école
        if (v == Voix.LIEN || v == Voix.SOUFFLE) {
            differe(level, at, SoundEvents.f_215740_, SoundSource.PLAYERS, 0.30F * vol, 0.65F, 1);
        }
    }

    /** Le coup qui porte. */
    public static void toucher(ServerLevel level, Vec3 at, Technique technique) {
        jouer(level, at, SoundEvents.f_144245_, SoundSource.PLAYERS,
            0.55F, hauteur(technique) * 1.20F);
        differe(level, at, SoundEvents.f_12404_, SoundSource.PLAYERS, 0.25F, 0.7F, 1);
    }

    // ------------------------------------------------------------------
    // création et dissolution
    // ------------------------------------------------------------------

    /** La création : plusieurs sons échelonnés sur quelques ticks. */
    public static void creation(ServerLevel level, Vec3 at, float ampleur) {
        // The same cap applies to ampleur: volume runs from 0.6 at 0 to 1.2 at 1 and above. The
        // layers land at ticks 0, 2, 6 and 8.
        float vol = 0.6F + 0.6F * Math.min(1.0F, ampleur);
        jouer(level, at, SoundEvents.f_11739_, SoundSource.PLAYERS, 0.4F * vol, 1.6F);
        differe(level, at, VoileSounds.CREATION.get(), SoundSource.PLAYERS, vol, 1.0F, 2);
        differe(level, at, SoundEvents.f_144053_, SoundSource.PLAYERS, 0.5F * vol, 1.25F, 6);
        differe(level, at, SoundEvents.f_276532_, SoundSource.PLAYERS, 0.35F * vol, 0.9F, 8);
    }

    /** La dissolution d'une création. */
    public static void dissolution(ServerLevel level, Vec3 at) {
        jouer(level, at, VoileSounds.CREATION_DISSOUT.get(), SoundSource.PLAYERS, 0.7F, 1.0F);
        differe(level, at, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.22F, 1.7F, 2);
    }

    // ------------------------------------------------------------------
    // domaine
    // ------------------------------------------------------------------

    /** L'ouverture du domaine : coup sourd + voix + chœur. */
    public static void domaineOuvre(ServerLevel level, Vec3 at, Technique technique) {
        // The layers land at ticks 0, 0, 2, 4, 6 and 12, and only the last two follow the
        // technique pitch.
        float p = hauteur(technique);
        // le grave du monde qui s'ouvre
        jouer(level, at, VoileSounds.EXTENSION.get(), SoundSource.PLAYERS, 3.0F, 1.0F);
        jouer(level, at, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.4F, 0.45F);
        // la montée
        differe(level, at, SoundEvents.f_11736_, SoundSource.PLAYERS, 2.4F, 0.5F, 2);
        // puis la voix de la technique
        differe(level, at, SoundEvents.f_11860_, SoundSource.PLAYERS, 1.4F, 1.4F, 4);
        differe(level, at, voix(technique).evenement(), SoundSource.PLAYERS, 1.6F, p * 0.6F, 6);
        // le chœur qui s'installe
        differe(level, at, SoundEvents.f_12326_, SoundSource.PLAYERS, 1.2F, p * 0.8F, 12);
    }

    /** La fermeture : le domaine s'effondre. */
    public static void domaineFerme(ServerLevel level, Vec3 at, Technique technique) {
        jouer(level, at, VoileSounds.DOMAINE_EFFONDREMENT.get(), SoundSource.PLAYERS, 2.6F, 1.0F);
        differe(level, at, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, hauteur(technique) * 0.55F, 20);
    }

    // ------------------------------------------------------------------
    // primitives
    // ------------------------------------------------------------------

    /** Joue un son instantané en se basant sur la position source. */
    public static void jouer(ServerLevel level, Vec3 at, SoundEvent son,
                             SoundSource source, float volume, float hauteur) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, son, source, volume, hauteur);
    }

    /**
     * Joue un son après {@code delai} ticks. Repris par le minuteur côté
     * serveur, qui l'enverra à son tour : pas de thread, l'écho suit
     * l'horloge du jeu.
     */
    public static void differe(ServerLevel level, Vec3 at, SoundEvent son,
                               SoundSource source, float volume, float hauteur, int delai) {
        // tour zéro : on l'envoie tout de suite
        if (delai <= 0) {
            // A delay of zero or less bypasses the queue, so the cap below never applies to it.
            jouer(level, at, son, source, volume, hauteur);
            return;
        }
        // les boucles qui s'emballent sont bornées : on ne garde pas tout
        if (ATTENTE.size() >= MAX_EN_ATTENTE) return;
        // Once 512 entries are waiting, further delayed sounds are dropped without notice. The due
        // time is the m_46467_ value reduced modulo Integer.MAX_VALUE plus the delay, so a reduced
        // value of 1000 with a delay of 2 fires at 1002.
        ATTENTE.add(new Differe(level, at.f_82479_, at.f_82480_, at.f_82481_, son, source, volume, hauteur,
            (int) (level.m_46467_() % Integer.MAX_VALUE) + delai));
    }

    /** Joue les échos dont l'heure est venue. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase passes, so each entry is checked once per server tick instead of
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (ATTENTE.isEmpty()) return;
        // The explicit iterator lets due entries be removed during the walk without a
        // ConcurrentModificationException.
        var iter = ATTENTE.iterator();
        while (iter.hasNext()) {
            Differe d = iter.next();
            // chaque écho suit l'horloge de son propre niveau
            int maintenant = (int) (d.level.m_46467_() % Integer.MAX_VALUE);
            // The test is >= rather than ==, so an entry whose moment passed between two checks
            // still plays on the next END tick.
            if (maintenant >= d.quand) {
                d.level.m_6263_(null, d.x, d.y, d.z, d.son, d.source, d.volume, d.hauteur);
                iter.remove();
            }
        }
    }

    /** À l'arrêt du serveur, les échos en attente n'ont plus rien à faire. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing the entries also releases the ServerLevel references they hold from the stopped
        // server.
        ATTENTE.clear();
    }

    /** Vidage manuel de la file. */
    public static void reset() {
        ATTENTE.clear();
    }
}
