package fr.veldelio.voile.combat;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.contract.ContractBoard;
import fr.veldelio.voile.network.PacketPanache;
import fr.veldelio.voile.network.VoileNetwork;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * La JAUGE DE STYLE — cœur du combat. Tu ne « tapes » pas : tu FAIS UN BEAU GESTE.
 *
 * <p>Tu enchaînes les bons coups pour faire monter ton rang (D→S). Tu répètes le même
 * truc ? DÉCOTE (×0.3). Tu varies = PANACHE (×1.25). Et à haut rang, le black flash récompense
 * le STYLE.
 */
public final class Panache {

    // ===== les gestes — points de jauge de base de chaque geste
    public enum Geste {
        COUP(4f),
        FRAPPE(11f),
        TECHNIQUE(13f),
        COUP_NOIR(34f),    // le black flash
        ESQUIVE(9f),
        DOMAINE(26f),
        MISE_A_MORT(15f);

        private final float base;
        Geste(float base) { this.base = base; }
        public float base() { return base; }
    }

    // ===== seuils de points des rangs 1 (D) à 5 (S)
    private static final float[] SEUILS = { 30f, 90f, 190f, 340f, 540f };
    // Le plafond de points.
    private static final float PLAFOND = 700f;
    // Les LETTRES affichées par rang. En veille (rang 0) : rien.
    private static final String[] LETTRES = { "", "D", "C", "B", "A", "S" };

    /**
     * Every duration here is in game ticks.
     */
    private static final int GRACE = 70;         // ticks de grâce avant fuite
    private static final float FUITE = 0.018f;   // fuite par tick après grâce, en part des points
    private static final float FUITE_MIN = 1.2f; // fuite minimale par tick
    private static final int MEMOIRE = 3;        // portée anti-répétition
    private static final float REPETE = 0.3f;    // geste déjà fait en dernier
    private static final float TIEDE = 0.65f;    // geste du sillage (plus vieux)
    private static final float NEUF = 1.25f;     // jamais vu dans la mémoire
    private static final float RENDU = 0.02f;    // part de l'énergie max rendue par un geste neuf à haut rang

    private static final class Etat {
        float points = 0f;
        int rang = 0;
        long dernierGeste = Long.MIN_VALUE;
        final Geste[] memoire = new Geste[MEMOIRE];
        long dernierEnvoi = Long.MIN_VALUE;
        int dernierRangEnvoye = -1;
    }

    /** Joueur → son état de jauge. */
    private static final Map<UUID, Etat> ETATS = new HashMap<>();

    private Panache() {}

    /** Le RANG effectif d'un joueur (0 veille … 5). */
    public static int rang(ServerPlayer p) {
        Etat e = ETATS.get(p.m_20148_());
        return e == null ? 0 : e.rang;
    }

    /** Multiplicateur de gain : +7 % par rang. */
    public static float gainFactor(ServerPlayer p) {
        return 1f + 0.07f * rang(p);
    }

    /** Le FACTEUR BLACK FLASH : +10 % par rang au-delà du rang 2, 1.0 en dessous. */
    public static double blackFlashFactor(ServerPlayer p) {
        return 1d + 0.1d * Math.max(0, rang(p) - 2);
    }

    // ===== GESTES =====

    /** Enregistre un geste : points de jauge modulés par l'anti-répétition. */
    public static void geste(ServerPlayer p, Geste geste) {
        if (p == null || geste == null || p.m_5833_() || !p.m_6084_()) return;
        long now = p.m_9236_().m_46467_();
        Etat e = ETATS.computeIfAbsent(p.m_20148_(), k -> new Etat());

        // The leak lands before the gain, so the new points add onto the decayed score.
        applique(e, now);

        // The factor is read before the memory shifts. Shifting first would make every gesture a
        // repeat.
        float m = facteurDe(e, geste);
        // For example, FRAPPE counts 11 × 1.25 = 13.75 when new, 7.15 when in the trail and 3.3
        // when repeated. The total never exceeds 700.
        e.points = Math.min(PLAFOND, e.points + geste.base() * m);
        e.dernierGeste = now;
        // mémoire = file : le plus récent en tête
        e.memoire[2] = e.memoire[1];
        e.memoire[1] = e.memoire[0];
        e.memoire[0] = geste;

        int avant = e.rang;
        e.rang = rangDe(e.points);

        // un geste neuf rend un peu d'énergie
        if (m >= NEUF) rembourse(p, e);

        // Only a rise is announced. Falls from the leak or from hits stay silent.
        if (e.rang > avant) {
            annonce(p, e.rang);
            // passage au rang A : avance le contrat PANACHE
            if (e.rang >= 4 && avant < 4) ContractBoard.onPanache(p);
        }
        // A rank change forces the send past the 5-tick throttle.
        pousse(p, e, now, e.rang != avant);
    }

    /** Encaisser un coup — la jauge en saigne. */
    public static void encaisse(ServerPlayer p) {
        Etat e = ETATS.get(p.m_20148_());
        if (e == null || e.points <= 0f) return;
        long now = p.m_9236_().m_46467_();
        applique(e, now);
        // 100 points become 50 and stay rank D. 50 become 25, which is under 30, so they drop to
        // 0.
        e.points *= 0.5f;   // un coup pris ENTAME le rang — il ne le vide pas
        if (e.points < SEUILS[0]) {
            e.points = 0f;
            Arrays.fill(e.memoire, null);   // mémoire effacée : ton sillage est oublié
        }
        int avant = e.rang;
        e.rang = rangDe(e.points);
        pousse(p, e, now, e.rang != avant);
    }

    /** Rompre la jauge net. */
    public static void reset(ServerPlayer p) {
        // Without a state, rang() answers 0 and gainFactor() answers 1.
        ETATS.remove(p.m_20148_());
        // rang 0 envoyé explicitement au client
        pousseBrut(p, 0, 0f);
    }

    /** Tick : applique la fuite. */
    public static void tick(ServerPlayer p) {
        Etat e = ETATS.get(p.m_20148_());
        // Players with no state or an empty gauge get no packet here.
        if (e == null || e.points <= 0f) return;
        long now = p.m_9236_().m_46467_();
        // The rank is captured before the leak, so a drop caused by the leak is seen as a change.
        int avant = e.rang;
        applique(e, now);
        e.rang = rangDe(e.points);
        pousse(p, e, now, e.rang != avant);
    }

    // ===== interne =====

    /** Fuite depuis le dernier geste, après grâce (au plus 220 pas à la fois). */
    private static void applique(Etat e, long now) {
        // A fresh state holds Long.MIN_VALUE, and returning here also keeps now - dernierGeste
        // from overflowing.
        if (e.points <= 0f || e.dernierGeste == Long.MIN_VALUE) return;
        // Ticks of inactivity beyond the grace period. For example, a last gesture at tick 100 and
        // now at 250 gives 150 - 70 = 80 leak steps.
        long inactif = (now - e.dernierGeste) - GRACE;
        if (inactif <= 0) return;
        // At most 220 steps per call. The loop also stops as soon as the points reach zero.
        int pas = (int) Math.min(inactif, 220);
        for (int i = 0; i < pas && e.points > 0f; i++) {
            // Each step removes the larger of 1.8 % of the points or 1.2. Above about 66.7 points
            // the percentage wins, so 540 points lose 9.72 on the first step.
            e.points -= Math.max(FUITE_MIN, e.points * FUITE);
        }
        e.points = Math.max(0f, e.points);
        // Moving the clock to now - GRACE means the next call only counts ticks after now.
        // Already-applied steps are not leaked twice, and the grace is not granted again.
        e.dernierGeste = now - GRACE;   // le reste repart de zéro
        // Once below rank D, the memory is forgotten, so the next gestures count as new.
        if (e.points < SEUILS[0]) Arrays.fill(e.memoire, null);
    }

    /** Facteur de rendement : 0.3 = dernier geste / 0.65 = dans la mémoire /
     *  1.25 = absent de la mémoire. */
    private static float facteurDe(Etat e, Geste g) {
        if (e.memoire[0] == g) return REPETE;
        if (e.memoire[1] == g || e.memoire[2] == g) return TIEDE;
        return NEUF;
    }

    /** Rang (0 veille … 5) du score de style. */
    private static int rangDe(float points) {
        int rang = 0;
        // SEUILS is ascending, so counting crossed thresholds gives the rank. 190 points gives 3
        // (B), and 539 gives 4 (A).
        for (float s : SEUILS) if (points >= s) rang++;
        return rang;
    }

    /** Rend une part de l'énergie max, à partir du rang B, si la régénération n'est pas bloquée. */
    private static void rembourse(ServerPlayer p, Etat e) {
        // Only from rank B up. The refund is 2 % of max energy, so a max of 500 gives back 10.
        if (e.rang < 3) return;
        ICursedEnergy cap = VoileCapabilities.of(p).orElse(null);
        if (cap == null || cap.getRegenLock() > 0) return;
        float max = cap.getMaxEnergy();
        float rendu = max * RENDU;
        // A full bar returns before setEnergy and before any sync.
        if (cap.getEnergy() >= max) return;   // plein : rien à rendre
        cap.setEnergy(Math.min(max, cap.getEnergy() + rendu));
        VoileNetwork.syncTo(p, cap);
    }

    /** Annoncer une montée de rang. */
    private static void annonce(ServerPlayer p, int rang) {
        p.m_5661_(Component.m_237110_("voile.panache.rang",
                Component.m_237115_("voile.panache.rang." + rang))
                .m_130940_(rang >= 4 ? ChatFormatting.GOLD : ChatFormatting.AQUA), true);
        // le son monte avec le rang
        p.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5f, 0.8f + 0.22f * rang);
    }

    /** La lettre du rang pour l'UI. */
    public static String lettre(int rang) {
        // Clamping maps any int into the table. Negatives give "" and anything over 5 gives "S".
        return LETTRES[Mth.m_14045_(rang, 0, LETTRES.length - 1)];
    }

    // ===== envoi au client =====

    private static void pousse(ServerPlayer p, Etat e, long now, boolean force) {
        // anti-flood : au plus un envoi tous les 5 ticks, sauf changement de rang ou envoi forcé
        if (!force && now - e.dernierEnvoi < 5 && e.rang == e.dernierRangEnvoye) return;
        // Only reached when a packet actually goes out, so the throttle measures from the last
        // real send.
        e.dernierEnvoi = now;
        e.dernierRangEnvoye = e.rang;
        pousseBrut(p, e.rang, progression(e));
    }

    private static void pousseBrut(ServerPlayer p, int rang, float part) {
        if (p.m_9232_()) return;
        VoileNetwork.toPlayer(p, new PacketPanache(rang, part));
    }

    /** Où le joueur est DANS son palier, 0..1. */
    private static float progression(Etat e) {
        // At rank S the bar spans 540..700, so 620 points shows 0.5.
        if (e.rang >= SEUILS.length) {   // rang max : la jauge se remplit jusqu'au plafond
            return Mth.m_14036_((e.points - SEUILS[SEUILS.length - 1]) / (PLAFOND - SEUILS[SEUILS.length - 1]), 0f, 1f);
        }
        // At rank C the bar spans 90..190, so 140 points shows 0.5.
        float bas = e.rang == 0 ? 0f : SEUILS[e.rang - 1];
        float haut = SEUILS[e.rang];
        return Mth.m_14036_((e.points - bas) / Math.max(1f, haut - bas), 0f, 1f);
    }

    /** Force un rang (0..5) — remplit la jauge jusqu'à son seuil. */
    public static void force(ServerPlayer p, int rang) {
        Etat e = ETATS.computeIfAbsent(p.m_20148_(), k -> new Etat());
        // The rank is clamped to 0..5. The points are set exactly on the threshold, so the
        // progress shows 0.
        rang = Mth.m_14045_(rang, 0, SEUILS.length);
        e.points = rang == 0 ? 0f : SEUILS[rang - 1];
        e.rang = rang;
        // The leak grace restarts from this tick.
        e.dernierGeste = p.m_9236_().m_46467_();
        Arrays.fill(e.memoire, null);
        pousse(p, e, p.m_9236_().m_46467_(), true);
    }

    /** Vide tous les états. */
    public static void clear() { ETATS.clear(); }
}
