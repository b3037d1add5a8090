package fr.veldelio.voile.contract;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * UN contrat : un genre, une cible tirée dans la fourchette du genre, un compteur d'avancée
 * et un état réclamé.
 *
 * <p>La prime grandit avec la cible, la prime du genre et le niveau du joueur.
 */
public final class Contract {

    /** Un genre de contrat : (min, max) = fourchette de cible, prime = multiplicateur de récompense. */
    public enum Genre {
        //                     min  max              prime
        FLEAUX       (12, 26,  1.0f),   // tuer N fléaux
        GRADE        ( 4,  9,  1.7f),   // tuer N fléaux de GRADE 3 ou moins
        ELITES       ( 1,  3,  2.6f),   // tuer N élites
        COUP_NOIR    ( 3,  7,  2.2f),   // décocher N black flashes
        TECHNIQUES   (14, 30,  1.1f),   // déclencher N techniques
        PANACHE      ( 1,  3,  2.4f),   // atteindre N fois le rang A du panache
        CHUNKS       ( 2,  5,  1.5f),   // N chunks
        FAILLE       ( 1,  1,  3.0f),   // atteindre la FAILLE
        SANS_MOURIR  (15, 30,  2.0f);   // tuer N fléaux sans mourir — ROMPT à la mort

        private final int min, max;
        private final float prime;
        Genre(int min, int max, float prime) { this.min = min; this.max = max; this.prime = prime; }

        /** Tire une cible dans la fourchette [min, max]. */
        public int cible(RandomSource r) { return min >= max ? min : min + r.m_188503_(max - min + 1); }

        public float prime() { return prime; }

        /** La clé du nom dans le lang : {@code voile.contrat.<nom>}. */
        public String key() { return name().toLowerCase(Locale.ROOT); }
    }

    private final Genre genre;
    private final int cible;
    private int fait;
    private boolean reclame;

    public Contract(Genre genre, int cible, int fait, boolean reclame) {
        this.genre = genre;
        // The target is at least 1, so part() and complet() never face a zero target.
        this.cible = Math.max(1, cible);
        // A negative count from saved data becomes 0.
        this.fait = Math.max(0, fait);
        this.reclame = reclame;
    }

    /** Un contrat neuf pour ce genre — sa cible est tirée maintenant et ne changera pas. */
    public static Contract tire(Genre genre, RandomSource r) {
        return new Contract(genre, genre.cible(r), 0, false);
    }

    public Genre genre() { return genre; }
    public int cible() { return cible; }
    public int fait() { return fait; }
    public boolean reclame() { return reclame; }

    public boolean complet() { return fait >= cible; }

    /**
     * Avance vers la cible. Renvoie {@code true} quand ce pas COMPLÈTE le contrat ;
     * un contrat réclamé ou déjà complet ne bouge plus.
     */
    public boolean avance(int combien) {
        // It returns true only on the step that crosses the target, so the completion notice fires
        // once.
        if (reclame || complet() || combien <= 0) return false;
        // The count is capped at the target, so fait never exceeds cible.
        fait = Math.min(cible, fait + combien);
        return complet();
    }

    /** Remet le compteur à zéro. Un contrat RÉCLAMÉ reste tel quel. */
    public void rompt() { if (!reclame) fait = 0; }

    /** On l'a RÉCLAMÉ — payé une fois, plus jamais avancé. */
    public void marqueReclame() { reclame = true; }

    /** Les fragments de la prime à ce niveau. */
    public int fragments(int niveau) {
        // With target 20, FLEAUX (1.0) at level 1: (18 + 140) × 1 × 1 = 158. At level 11 it is 158
        // × 1.6 = 252.8, which rounds to 253.
        return Math.round((18f + 7f * cible) * genre.prime * (1f + 0.06f * Math.max(0, niveau - 1)));
    }

    /** L'expérience de la prime à ce niveau. */
    public int xp(int niveau) {
        // With target 20, FLEAUX at level 1: (30 + 180) × 1 = 210. At level 11 it is 210 × 2.0 =
        // 420.
        return Math.round((30f + 9f * cible) * genre.prime * (1f + 0.10f * Math.max(0, niveau - 1)));
    }

    /**
     * La prime est GÉNÉREUSE (prime du genre ≥ 2.2) : elle donne en plus une GRAINE.
     */
    public boolean genereux() { return genre.prime >= 2.2f; }

    // ===== affichage =====

    public Component titre() {
        return Component.m_237110_("voile.contrat." + genre.key(), cible);
    }

    public Component etat() {
        return Component.m_237110_("voile.contrat.etat", Math.min(fait, cible), cible);
    }

    /** La part ACCOMPLIE, 0..1. */
    public float part() {
        return Mth.m_14036_((float) fait / cible, 0f, 1f);
    }

    // ===== sérialisation =====

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Genre", genre.name());
        t.m_128405_("Cible", cible);
        t.m_128405_("Fait", fait);
        t.m_128379_("Reclame", reclame);
        return t;
    }

    /** Relit un contrat — un genre inconnu donne null. */
    public static Contract load(CompoundTag t) {
        if (t == null || !t.m_128441_("Genre")) return null;
        for (Genre g : Genre.values()) {
            // The genre matches by exact constant name. A renamed constant makes old saves load as
            // null.
            if (g.name().equals(t.m_128461_("Genre"))) {
                // Loaded values pass through the constructor, so cible is at least 1 and fait at
                // least 0.
                return new Contract(g, t.m_128451_("Cible"), t.m_128451_("Fait"), t.m_128471_("Reclame"));
            }
        }
        return null;
    }
}
