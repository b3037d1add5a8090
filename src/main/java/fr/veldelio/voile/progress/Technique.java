package fr.veldelio.voile.progress;

import java.util.Arrays;

import org.joml.Vector3f;

/**
 * Les techniques d'un sorcier. {@link #NONE} signifie qu'aucune technique n'est choisie. Les
 * entrées {@link #inherited} ne figurent jamais dans le pool de départ.
 */
public enum Technique {
    /**
     * Columns are id, cost, cooldown and colour, plus the inherited flag. NONE and VAISSEAUX cost
     * 0.
     */
    NONE("none", 0, 0, 0x6E6779),
    POUSSEE("poussee", 8, 30, 0x3C58A8),
    BRAISE("braise", 10, 60, 0xD95A14),
    FILAMENTS("filaments", 12, 120, 0x3E8C55),
    ECHO("echo", 10, 160, 0x3FA9B5),
    LEST("lest", 12, 100, 0x6B3AA0),
    ECLAT("eclat", 10, 40, 0x69A8FF),
    ANCRAGE("ancrage", 14, 200, 0xD4A93C),
    FRISSON("frisson", 12, 240, 0xA9C7D8),
    RUINE("ruine", 11, 140, 0x8A9A3B),
    MOISSON("moisson", 13, 180, 0xA31F3F),
    CHAINE("chaine", 12, 110, 0xC46BE0),
    REFLUX("reflux", 10, 200, 0xE86A9B),
    MIRAGE("mirage", 12, 220, 0x7A6FD8),
    SISMIQUE("sismique", 13, 130, 0x8C6A3A),
    PRISME("prisme", 11, 90, 0xE8E0F5),
    MAREE("maree", 12, 150, 0x2E7F8C),
    ILLIMITE("illimite", 16, 60, 0x8FE9FF, true),
    DEMANTELEMENT("demantelement", 14, 45, 0xB4121B, true),
    DIX_OMBRES("dix_ombres", 20, 300, 0x241E38, true),
    AMOUR_MAUDIT("amour_maudit", 18, 240, 0xF2E9C9, true),
    VAISSEAUX("vaisseaux", 0, 80, 0x7B1226, true),
    BOOGIE_WOOGIE("boogie_woogie", 12, 100, 0xF2A03C, true),
    CENDRES("cendres", 16, 140, 0xE0552A, true),
    GEL("gel", 15, 160, 0x9FE2F0, true),
    AME_MALLEABLE("ame_malleable", 17, 200, 0x7FB6A8, true),
    CONSTRUCTION("construction", 22, 400, 0xC9B27E, true),
    COURROUX("courroux", 26, 460, 0xF25C7A, true);

    /** Technique acquise hors du pool de départ. */
    private final boolean inherited;
    private final String id;
    private final float cost;
    private final int cooldown;
    private final int colour;

    Technique(String id, float cost, int cooldown, int colour) { this(id, cost, cooldown, colour, false); }

    Technique(String id, float cost, int cooldown, int colour, boolean inherited) {
        this.id = id; this.cost = cost; this.cooldown = cooldown; this.colour = colour;  this.inherited = inherited;
    }
    public boolean inherited() { return inherited; }

    public String id() { return id; }
    public float cost() { return cost; }
    public int cooldown() { return cooldown; }
    public int colour() { return colour; }
    /**
     * Splits 0xRRGGBB into 0–1 floats; 0xD95A14 gives about (0.851, 0.353, 0.078). A new vector on
     * each call.
     */
    public Vector3f rgb() {
        return new Vector3f(((colour >> 16) & 0xFF) / 255f, ((colour >> 8) & 0xFF) / 255f, (colour & 0xFF) / 255f);
    }
    /** Formes accessibles (universelles, corpus BRV de l'Illimitée, ou création). */
    public Forme[] formes() { return this == ILLIMITE ? Forme.ILLIMITE : (creation() ? Forme.CREATION : Forme.UNIVERSELLES); }
    /** Techniques de création (Construction, Courroux). */
    public boolean creation() { return this == CONSTRUCTION || this == COURROUX; }
    /** Repli sûr si la forme demandée n'est pas accessible à la technique. */
    public Forme forme(Forme wanted) {
        // Each fallback (BLEU, OUTIL, TRAIT) belongs to its own set, so the result is always in
        // formes(). A null wanted also falls back.
        Forme[] set = formes();
        for (Forme f : set) if (f == wanted) return f;
        return this == ILLIMITE ? Forme.BLEU : (creation() ? Forme.OUTIL : Forme.TRAIT);
    }
    public String domainKey() { return "voile.skill.tech.domaine." + id; }
    public String maximumKey() { return "voile.skill.tech.superieure." + id; }
    public String nameKey() { return "voile.technique." + id; }
    public String descKey() { return "voile.technique." + id + ".desc"; }

    /**
     * Unknown or null ids yield NONE, never null.
     */
    public static Technique byId(String value) {
        for (Technique tech : values()) if (tech.id.equalsIgnoreCase(value)) return tech;
        return NONE;
    }
    /** Pool de départ ; les techniques héritées en sont exclues. */
    public static Technique[] starters() {
        // A new array on each call, in declaration order, without NONE or inherited entries.
        return Arrays.stream(values()).filter(t -> t != NONE && !t.inherited).toArray(Technique[]::new);
    }
    /** Les techniques héritées. */
    public static Technique[] heritees() {
        // NONE is not inherited, so it never appears here.
        return Arrays.stream(values()).filter(t -> t.inherited).toArray(Technique[]::new);
    }
    /** Toutes les techniques sauf {@link #NONE}, héritées incluses. */
    public static Technique[] all() {
        // Starters followed by inherited entries, in declaration order.
        return Arrays.stream(values()).filter(t -> t != NONE).toArray(Technique[]::new);
    }
}
