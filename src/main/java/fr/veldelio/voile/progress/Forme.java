package fr.veldelio.voile.progress;

/**
 * Les formes d'une technique. Chaque {@link Technique} a trois formes accessibles
 * ({@link #UNIVERSELLES}, {@link #ILLIMITE} ou {@link #CREATION}) ; chaque forme pondère la
 * puissance, la portée, le coût et le temps de relance.
 */
public enum Forme {
    // universelles
    TRAIT    ("trait",    1.00f, 1.00f, 1.00f, 1.00f, 0x8FA6C4),
    /**
     * Columns are power, range, cost and cooldown factors, then an RGB colour. TRAIT, with all
     * factors at 1.00, is the reference row.
     */
    VAGUE    ("vague",    0.60f, 1.60f, 1.00f, 1.00f, 0x5FB98C),
    LANCE    ("lance",    1.75f, 0.60f, 1.35f, 1.15f, 0xD4823C),
    // corpus bleu/rouge/violet (Illimitée)
    BLEU     ("bleu",     0.85f, 1.00f, 0.70f, 0.85f, 0x8FE9FF),
    ROUGE    ("rouge",    1.15f, 1.00f, 1.10f, 1.00f, 0xFF6B5B),
    VIOLET   ("violet",   1.60f, 1.20f, 2.40f, 2.20f, 0xB06BE0),
    // création
    OUTIL    ("outil",    1.00f, 1.00f, 1.00f, 1.00f, 0xC9B27E),
    REMPART  ("rempart",  0.70f, 1.30f, 1.20f, 1.10f, 0x8C9AA8),
    SALVE    ("salve",    1.45f, 0.90f, 1.30f, 1.20f, 0xF25C7A);

    /**
     * This is the listing order, not declaration order. Technique.formes() returns these array
     * objects themselves, so every caller shares the same instance.
     */
    public static final Forme[] UNIVERSELLES = {VAGUE, TRAIT, LANCE};
    public static final Forme[] ILLIMITE = {BLEU, ROUGE, VIOLET};
    public static final Forme[] CREATION = {OUTIL, REMPART, SALVE};

    private final String id;
    private final float power, range, cost, cooldown;
    private final int colour;

    Forme(String id, float power, float range, float cost, float cooldown, int colour) {
        this.id = id; this.power = power; this.range = range; this.cost = cost; this.cooldown = cooldown; this.colour = colour;
    }

    public String id() { return id; }
    public float powerFactor() { return power; }
    public float rangeFactor() { return range; }
    public float costFactor() { return cost; }
    public float cooldownFactor() { return cooldown; }
    public int colour() { return colour; }

    /** Palier de maîtrise qui débloque la forme (0 = de base). */
    public int stage() { return switch (this) { case ROUGE -> 1; case VIOLET -> 2; default -> 0; }; }
    public String nameKey() { return "voile.forme." + id; }
    public String descKey() { return "voile.forme." + id + ".desc"; }

    /**
     * Matching ignores case. An unknown or null id falls back to TRAIT, which is only a valid
     * forme for universal techniques; Technique.forme() maps it back into the right set.
     */
    public static Forme byId(String id) {
        for (Forme f : values()) if (f.id.equalsIgnoreCase(id)) return f;
        return TRAIT;
    }
}
