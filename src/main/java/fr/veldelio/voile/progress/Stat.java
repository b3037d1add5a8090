package fr.veldelio.voile.progress;

import fr.veldelio.voile.grade.Grade;

/** Allocatable stats. */
public enum Stat {
    /**
     * The second value is the amount per allocated point; 10 points in VITALITE at 2.00 give +20.
     */
    VITALITE  ("vit", 2.00),      // +max HP
    FLUX      ("flx", 3.00),
    CONTROLE  ("ctl", 0.15),
    PUISSANCE ("pui", 0.015),
    CORPS     ("cor", 0.0100),    // +armour
    CELERITE  ("cel", 0.003);     // +movement speed

    /** Plafond de base des points de statistique. */
    public static final int MAX = 60;

    /** Plafond augmenté du bonus du grade (aucun bonus si le grade est absent). */
    public static int capFor(Grade g) { return MAX + (g == null ? 0 : g.statCapBonus()); }

    private final String key; private final double perPoint;
    Stat(String k, double per) { key = k; perPoint = per; }
    public String key() { return key; }
    public double perPoint() { return perPoint; }
    public String nameKey() { return "voile.stat." + key; }
    public String descKey() { return "voile.stat." + key + ".desc"; }

    /**
     * An unknown or null key yields null rather than a default stat.
     */
    public static Stat byKey(String k) {
        for (Stat s : values()) if (s.key.equalsIgnoreCase(k)) return s;
        return null;
    }
}
