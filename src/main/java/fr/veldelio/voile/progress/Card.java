/*
 * Declares each Augmentation card with a rarity, an optional required stat with a threshold, and a
 * stack cap, plus the Rarity type that carries a draw weight and a colour. CardPool reads these
 * values: a card is offered only while its stacks are below maxStacks and the player's required
 * stat reaches the threshold, and its chance is weighted by its rarity's weight. Ids and
 * translation keys are all derived from the constant name, so renaming a constant changes its
 * saved id and its keys.
 */
package fr.veldelio.voile.progress;

import java.util.Locale;

/**
 * The Augmentations — the roguelite layer on top of Vector. Each card is a
 * stackable bonus of a given rarity, drawn by weighted random, up to
 * {@link #maxStacks()} times.
 */
public enum Card {

    // --- Commune ---
    SOUFFLE(Rarity.COMMUNE,null,0,5),
    /**
     * Arguments are rarity, required stat, threshold and stack cap; cards with a null stat and
     * threshold 0 have no stat requirement.
     */
    PEAU_DURE(Rarity.COMMUNE,null,0,4),
    REFLEXE(Rarity.COMMUNE,null,0,4),
    ECONOME(Rarity.COMMUNE,null,0,4),
    VORACE(Rarity.COMMUNE,null,0,3),
    PIED_SUR(Rarity.COMMUNE,null,0,1),
    ENDURANCE(Rarity.COMMUNE,null,0,5),
    PAS_LEGER(Rarity.COMMUNE,null,0,4),
    MAIN_SURE(Rarity.COMMUNE,null,0,4),
    GLANEUR(Rarity.COMMUNE,null,0,3),
    SOUFFLE_COURT(Rarity.COMMUNE,null,0,4),

    // --- Rare ---
    SECOND_SOUFFLE(Rarity.RARE,Stat.CONTROLE,15,1),
    CONTRE_POIDS(Rarity.RARE,Stat.CORPS,15,2),
    SANGUIN(Rarity.RARE,Stat.PUISSANCE,15,1),
    MARCHEUR_DE_VOILE(Rarity.RARE,Stat.CELERITE,15,1),
    SANG_FROID(Rarity.RARE,Stat.CORPS,15,1),
    SECONDE_LAME(Rarity.RARE,Stat.CELERITE,15,2),
    PEAU_DE_PIERRE(Rarity.RARE,Stat.CORPS,15,2),
    RESERVE_PROFONDE(Rarity.RARE,Stat.FLUX,15,3),
    RESPIRATION(Rarity.RARE,Stat.CONTROLE,15,2),

    // --- Épique ---
    ETINCELLE_NOIRE(Rarity.EPIQUE,Stat.PUISSANCE,30,3),
    DEVOREUR(Rarity.EPIQUE,Stat.FLUX,30,1),
    FRACTURE(Rarity.EPIQUE,Stat.PUISSANCE,30,1),
    SECOND_TRANCHANT(Rarity.EPIQUE,Stat.PUISSANCE,30,2),
    SILLAGE(Rarity.EPIQUE,Stat.CELERITE,30,1),
    RIPOSTE(Rarity.EPIQUE,Stat.CORPS,30,1),
    MOELLE(Rarity.EPIQUE,Stat.VITALITE,30,1),

    // --- Légendaire ---
    CHAINE_NOIRE(Rarity.LEGENDAIRE,Stat.PUISSANCE,45,1),
    COEUR_SANS_FOND(Rarity.LEGENDAIRE,Stat.FLUX,45,1),
    ADAPTATION(Rarity.LEGENDAIRE,Stat.VITALITE,45,1),
    OEIL_DU_VOILE(Rarity.LEGENDAIRE,Stat.CONTROLE,45,1),

    // --- Maudite ---
    LE_MARCHE(Rarity.MAUDITE,null,0,1),
    YEUX_COUSUS(Rarity.MAUDITE,null,0,1),
    VASE_FELEE(Rarity.MAUDITE,null,0,1),
    LE_PRIX(Rarity.MAUDITE,null,0,1),
    LE_SILENCE(Rarity.MAUDITE,null,0,1),

    // --- Additional cards ---
    CUIR_EPAIS(Rarity.COMMUNE,null,0,4),
    POUMONS(Rarity.COMMUNE,null,0,4),
    PAS_DE_CHAT(Rarity.COMMUNE,null,0,3),      // -20% fall damage
    POIGNE_DE_FER(Rarity.COMMUNE,null,0,3),    // knockback resistance
    AFFUTAGE(Rarity.COMMUNE,null,0,4),         // +melee
    NERFS(Rarity.COMMUNE,null,0,3),            // +attack speed
    VEILLEE(Rarity.COMMUNE,null,0,4),          // +regen
    FRUGAL(Rarity.COMMUNE,null,0,3),           // -technique cost
    CHAROGNARD(Rarity.COMMUNE,null,0,3),
    FOULEE(Rarity.COMMUNE,null,0,3),
    CICATRICES(Rarity.COMMUNE,null,0,4),
    OREILLE_FINE(Rarity.COMMUNE,null,0,3),
    RECUPERATION(Rarity.COMMUNE,null,0,4),
    APPETIT(Rarity.COMMUNE,null,0,3),
    CONTRE_TAILLE(Rarity.RARE,Stat.CORPS,15,2),
    SOUFFLE_PROFOND(Rarity.RARE,Stat.FLUX,18,2),
    MAIN_LESTE(Rarity.RARE,Stat.CELERITE,15,2),
    /**
     * In Bonuses this card adds 0.06 melee but removes 0.04 attack speed per stack, so two stacks
     * give +0.12 melee and -0.08 speed.
     */
    LAME_LOURDE(Rarity.RARE,Stat.PUISSANCE,15,2),
    PEAU_TANNEE(Rarity.RARE,Stat.CORPS,18,2),
    RESPIRATION_LONGUE(Rarity.RARE,Stat.CONTROLE,15,2),
    VIGUEUR(Rarity.RARE,Stat.VITALITE,15,3),
    GLANE_PROFONDE(Rarity.RARE,Stat.FLUX,15,2),
    MORSURE(Rarity.RARE,Stat.PUISSANCE,18,2),
    SECOND_VENT(Rarity.RARE,Stat.VITALITE,18,1), // heal on kill
    PIED_MARIN(Rarity.RARE,Stat.CELERITE,18,2),  // cheaper dash
    ECHO_COURT(Rarity.RARE,Stat.CONTROLE,18,2),
    FORGE_INTERIEURE(Rarity.EPIQUE,Stat.PUISSANCE,30,2),
    CARAPACE_NOIRE(Rarity.EPIQUE,Stat.CORPS,30,2),
    SOURCE(Rarity.EPIQUE,Stat.FLUX,30,2),
    LAME_VIVE(Rarity.EPIQUE,Stat.CELERITE,30,2),
    OEIL_LENT(Rarity.EPIQUE,Stat.CONTROLE,30,1),
    CHAIR_DURE(Rarity.EPIQUE,Stat.VITALITE,30,2),
    AVIDITE(Rarity.EPIQUE,Stat.FLUX,30,1),
    RUPTURE_NOIRE(Rarity.EPIQUE,Stat.PUISSANCE,30,1),
    TRIBUT(Rarity.EPIQUE,Stat.CORPS,30,2),
    DERNIER_SOUFFLE(Rarity.LEGENDAIRE,Stat.VITALITE,45,1),
    COEUR_DE_FORGE(Rarity.LEGENDAIRE,Stat.PUISSANCE,45,1),
    MAREE(Rarity.LEGENDAIRE,Stat.FLUX,45,1),
    LE_PACTE(Rarity.LEGENDAIRE,Stat.CONTROLE,45,1),
    PEAU_DU_VIDE(Rarity.LEGENDAIRE,Stat.CORPS,45,1),
    FOUDRE_BLANCHE(Rarity.LEGENDAIRE,Stat.CELERITE,45,1),
    /**
     * Bonuses adds 0.6 to the experience factor and 0.25 to the health penalty while any stack is
     * held.
     */
    LA_DETTE(Rarity.MAUDITE,null,0,1),
    LA_FAIM(Rarity.MAUDITE,null,0,1),
    LE_MIROIR(Rarity.MAUDITE,null,0,1),

    // --- Ascendante (only drawable once ascended) ---
    LE_JOUR_SANS_FIN(Rarity.ASCENDANTE,null,0,1),
    LA_TOUR(Rarity.ASCENDANTE,null,0,2),
    LE_VESTIGE(Rarity.ASCENDANTE,null,0,2),
    LE_SOMMET(Rarity.ASCENDANTE,null,0,1),
    /**
     * The semicolon ends the constant list; a new card added after this line must move it.
     */
    LE_SEUIL_OUVERT(Rarity.ASCENDANTE,null,0,1);

    /**
     * Weights are relative, not percentages: each eligible card adds its rarity's weight to the
     * total. With one common (60) and one rare (25) eligible, the common is picked 60 times in 85.
     */
    public enum Rarity {
        COMMUNE(60, 0xFF8A8296),
        RARE(25, 0xFF4E9A7A),
        EPIQUE(10, 0xFF8A3468),
        LEGENDAIRE(4, 0xFFD4A93C),
        MAUDITE(1, 0xFFC4383F),
        /**
         * Ascendant weight only counts once ascended, because CardPool.eligible drops these cards
         * before weighting otherwise.
         */
        ASCENDANTE(3, 0xFF8FE9FF);

        private final int weight;
        private final int colour;

        Rarity(int weight, int colour) {
            this.weight = weight;
            this.colour = colour;
        }

        public int weight() {
            return weight;
        }

        public int colour() {
            return colour;
        }

        /**
         * COMMUNE gives "voile.rarity.commune".
         */
        public String nameKey() {
            return "voile.rarity." + name().toLowerCase(Locale.ROOT);
        }
    }

    private final Rarity rarity;
    /** The stat this card needs to be drawable, and its threshold (null = no requirement). */
    private final Stat required;
    /**
     * Compared with >= against the player's stat, so a stat of exactly 15 unlocks a threshold-15
     * card.
     */
    private final int threshold;
    /**
     * Once a player's stacks reach this value the card is no longer eligible, so 1 makes it a
     * single pick.
     */
    private final int maxStacks;

    Card(Rarity rarity, Stat required, int threshold, int maxStacks) {
        this.rarity = rarity;
        this.required = required;
        this.threshold = threshold;
        this.maxStacks = maxStacks;
    }

    public Rarity rarity() {
        return rarity;
    }

    public Stat required() {
        return required;
    }

    public int threshold() {
        return threshold;
    }

    public int maxStacks() {
        return maxStacks;
    }

    public boolean isCursed() {
        return rarity == Rarity.MAUDITE;
    }

    public boolean isAscendant() {
        return rarity == Rarity.ASCENDANTE;
    }

    /**
     * Locale.ROOT keeps the lowercase result the same on every system locale; SECOND_SOUFFLE gives
     * "second_souffle".
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String nameKey() {
        return "voile.card." + id();
    }

    /**
     * Shares the name key's prefix, so SECOND_SOUFFLE gives "voile.card.second_souffle.desc".
     */
    public String descKey() {
        return "voile.card." + id() + ".desc";
    }

    /**
     * Linear scan over every constant with a case-insensitive match, so "Second_Souffle" also
     * resolves; an unknown or null id yields null, which callers must check.
     */
    public static Card byId(String id) {
        for (Card c : values()) {
            if (c.id().equalsIgnoreCase(id)) return c;
        }
        return null;
    }
}
