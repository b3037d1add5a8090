/*
 * Defines the catalogue of triggerable world events as enum constants, each carrying an id, a
 * category, a minimum ring, a draw weight, a base duration in ticks, an imposed weather and a
 * minimum player count. Three chained constructors fill in defaults, so an entry only spells out
 * weather or player count when it differs from AUCUNE and 1. Accessors expose these values, derive
 * translation keys and a display component from the id, and look events up by id or by declaration
 * position.
 */
package fr.veldelio.voile.worldevent;

import fr.veldelio.voile.weather.VoileWeather;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Catalogue des evenements declenchables.
 *
 * <p>Chaque evenement porte ses regles de tirage (palier minimal, poids),
 * sa duree de base et, optionnellement, la meteo qu'il impose a
 * l'overworld.</p>
 */
public enum VoileEvent {

    // --- CIEL : meteo, lune, ciel ---
    ECLIPSE_MAUDITE    ("eclipse_maudite",    EventCategory.CIEL, 2, 6, 6000, VoileWeather.ECLIPSE),
    PLUIE_ECARLATE     ("pluie_ecarlate",     EventCategory.CIEL, 1, 8, 4800, VoileWeather.PLUIE_ECARLATE),
    BRUME_DE_VOILE     ("brume_de_voile",     EventCategory.CIEL, 1, 8, 4800, VoileWeather.BRUME_DE_VOILE),
    /**
     * The five-argument form leaves weather at VoileWeather.AUCUNE and minPlayers at 1.
     */
    CIEL_FENDU         ("ciel_fendu",         EventCategory.CIEL, 3, 5, 1200),
    AURORE_OCCULTE     ("aurore_occulte",     EventCategory.CIEL, 0, 7, 3600,  VoileWeather.AURORE_OCCULTE),
    VENT_OUEST         ("vent_ouest",         EventCategory.CIEL, 2, 6, 2400),
    NEIGE_DE_CENDRES   ("neige_de_cendres",   EventCategory.CIEL, 3, 6, 4800,  VoileWeather.CENDREE),
    NUIT_BLANCHE       ("nuit_blanche",       EventCategory.CIEL, 1, 4, 24000),
    CIEL_ECARLATE      ("ciel_ecarlate",      EventCategory.CIEL, 4, 5, 4800,  VoileWeather.CIEL_ECARLATE),
    TEMPETE_ENERGIE    ("tempete_energie",    EventCategory.CIEL, 5, 4, 3600,  VoileWeather.TEMPETE_ENERGIE),
    NUIT_SANS_LUNE     ("nuit_sans_lune",     EventCategory.CIEL, 4, 5, 6000,  VoileWeather.NUIT_SANS_LUNE),

    // --- INVASION : apparitions, vagues, chasses ---
    MAREE_MAUDITE      ("maree_maudite",      EventCategory.INVASION, 2, 7, 2400),
    LA_CHASSE          ("la_chasse",          EventCategory.INVASION, 3, 5, 6000),
    LE_NID             ("le_nid",             EventCategory.INVASION, 3, 6, 2400),
    /**
     * A duration of 0 makes timed() return false, so this event counts as instantaneous.
     */
    REVEIL_DES_OMBRES  ("reveil_des_ombres",  EventCategory.INVASION, 2, 6, 0),
    LE_CORTEGE         ("le_cortege",         EventCategory.INVASION, 4, 4, 3600),
    DOPPELGANGER       ("doppelganger",       EventCategory.INVASION, 5, 3, 3600),
    ESSAIM             ("essaim",             EventCategory.INVASION, 2, 6, 1800),

    // --- MONDE : reliefs, portails, chunks ---
    RESONANCE_DE_VOILE ("resonance_de_voile", EventCategory.MONDE, 1, 7, 1200),
    LA_FAILLE          ("la_faille",          EventCategory.MONDE, 5, 4, 3600),
    INVERSION          ("inversion",          EventCategory.MONDE, 3, 4, 600),
    FRACTURE           ("fracture",           EventCategory.MONDE, 4, 3, 0),
    SILENCE            ("silence",            EventCategory.MONDE, 2, 5, 2400),
    CROISSANCE         ("croissance",         EventCategory.MONDE, 0, 6, 0),
    EFFONDREMENT       ("effondrement",       EventCategory.MONDE, 3, 4, 0),

    // --- JOUEUR : curses, boosts, debuffs, auras ---
    BENEDICTION_DU_VIDE("benediction_du_vide", EventCategory.JOUEUR, 0, 5, 0),
    MALEDICTION_LEGERE ("malediction_legere", EventCategory.JOUEUR, 2, 6, 6000),
    FIEVRE_OCCULTE     ("fievre_occulte",     EventCategory.JOUEUR, 3, 5, 3600),
    /**
     * Only the seven-argument constructor can raise minPlayers, so AUCUNE has to be spelled out
     * here just to reach the trailing 2.
     */
    DUEL               ("duel",               EventCategory.JOUEUR, 2, 4, 2400,  VoileWeather.AUCUNE, 2),
    CONTRAT            ("contrat",            EventCategory.JOUEUR, 1, 7, 4800),
    ECHO_INNE          ("echo_inne",          EventCategory.JOUEUR, 2, 6, 900),
    EVEIL              ("eveil",              EventCategory.JOUEUR, 2, 5, 1200),
    POIDS_DU_MONDE     ("poids_du_monde",     EventCategory.JOUEUR, 3, 5, 2400),
    VOL_DE_TECHNIQUE   ("vol_de_technique",   EventCategory.JOUEUR, 5, 3, 2400,  VoileWeather.AUCUNE, 2),
    LE_REGARD          ("le_regard",          EventCategory.JOUEUR, 4, 4, 2400),

    // --- ECONOMIE : ressources, recompenses, taxes ---
    PLUIE_DE_COFFRES   ("pluie_de_coffres",   EventCategory.ECONOMIE, 2, 5, 400),
    FONTE              ("fonte",              EventCategory.ECONOMIE, 0, 6, 1200),
    CHASSE_AU_TRESOR   ("chasse_au_tresor",   EventCategory.ECONOMIE, 2, 6, 3600),
    IMPOT_DU_VOILE     ("impot_du_voile",     EventCategory.ECONOMIE, 4, 4, 0),
    REDUCTION          ("reduction",          EventCategory.ECONOMIE, 0, 6, 3600),

    // --- MAJEUR : grands evenements (peu frequents) ---
    LE_VOILE_SE_DECHIRE("le_voile_se_dechire", EventCategory.MAJEUR, 6, 2, 1800),
    NUIT_MAUDITE       ("nuit_maudite",       EventCategory.MAJEUR, 4, 2, 1200),
    /**
     * Weight 1 is the smallest weight used in the catalogue.
     */
    LE_VIDE_REGARDE    ("le_vide_regarde",    EventCategory.MAJEUR, 6, 1, 0),
    JUGEMENT           ("jugement",           EventCategory.MAJEUR, 7, 1, 2400),
    ADAPTATION         ("adaptation",         EventCategory.MAJEUR, 8, 1, 0),
    FOSSILISATION      ("fossilisation",      EventCategory.MAJEUR, 5, 2, 100),

    // --- Reste du catalogue ---
    MAREE_LIQUIDE      ("maree_liquide",      EventCategory.MONDE, 4, 4, 0),
    VEINE_MAUDITE      ("veine_maudite",      EventCategory.MONDE, 2, 6, 0),
    ALCHIMIE           ("alchimie",           EventCategory.ECONOMIE, 3, 5, 0),
    ECLAIRCIE          ("eclaircie",          EventCategory.CIEL, 0, 5, 3600),
    LA_VEILLEE         ("la_veillee",         EventCategory.INVASION, 2, 5, 2400),
    LE_JARDIN          ("le_jardin",          EventCategory.MONDE, 3, 5, 3000),
    LA_PROCESSION      ("la_procession",      EventCategory.MAJEUR, 8, 2, 3600),
    /**
     * minRing 12 is the highest threshold in the catalogue, above the 8 of ADAPTATION,
     * LA_PROCESSION and DESCENTE.
     */
    L_EPREUVE          ("l_epreuve",          EventCategory.MAJEUR, 12, 1, 2400),
    LE_MARCHE          ("le_marche",          EventCategory.ECONOMIE, 2, 5, 3600),
    AMBASSADE          ("ambassade",          EventCategory.ECONOMIE, 4, 3, 3600),
    LE_ROI_VERMINE     ("le_roi_vermine",     EventCategory.INVASION, 5, 3, 2400),
    DESCENTE           ("descente",           EventCategory.INVASION, 8, 2, 3600),
    LA_FORGE_ARDENTE   ("la_forge_ardente",   EventCategory.ECONOMIE, 5, 4, 3600),
    LA_MEUTE           ("la_meute",           EventCategory.INVASION, 6, 3, 3000),
    LA_MANNE           ("la_manne",           EventCategory.ECONOMIE, 2, 5, 0),
    LA_MUE             ("la_mue",             EventCategory.JOUEUR, 3, 4, 2400),
    LA_TREMPE          ("la_trempe",          EventCategory.ECONOMIE, 4, 4, 3600),
    LE_RECENSEMENT     ("le_recensement",     EventCategory.MONDE, 3, 4, 0);

    /**
     * byId lowercases its input before comparing, so an id containing an uppercase letter could
     * never be found.
     */
    private final String id;
    private final EventCategory category;
    /** Palier minimal requis pour que l'evenement soit tirable. */
    private final int minRing;
    /** Poids dans le tirage pondere (plus bas = plus rare). */
    private final int weight;
    /** Duree de base en ticks ; 0 = instantane (appliqué sans timer). */
    private final int duration;
    /** Meteo imposee a l'overworld, ou {@link VoileWeather#AUCUNE}. */
    private final VoileWeather weather;
    /** Nombre minimal de joueurs requis pour cet evenement. */
    private final int minPlayers;

    /**
     * Short form for the common case of no imposed weather and a single required player.
     */
    VoileEvent(String id, EventCategory category, int minRing, int weight, int duration) {
        this(id, category, minRing, weight, duration, VoileWeather.AUCUNE, 1);
    }

    VoileEvent(String id, EventCategory category, int minRing, int weight, int duration,
               VoileWeather weather) {
        this(id, category, minRing, weight, duration, weather, 1);
    }

    /**
     * The values are stored as given, with no range checks, so a negative weight or duration would
     * pass through unchanged.
     */
    VoileEvent(String id, EventCategory category, int minRing, int weight, int duration,
               VoileWeather weather, int minPlayers) {
        this.id = id;
        this.category = category;
        this.minRing = minRing;
        this.weight = weight;
        this.duration = duration;
        this.weather = weather;
        this.minPlayers = minPlayers;
    }

    public String id() { return id; }

    public EventCategory category() { return category; }

    public int minRing() { return minRing; }

    public int weight() { return weight; }

    /** Duree de base en ticks ; 0 si l'evenement est instantane. */
    public int duration() { return duration; }

    /**
     * Derived from duration, so any positive duration makes the event timed; for example 4800
     * gives true and 0 gives false.
     */
    public boolean timed() { return duration > 0; }

    public VoileWeather weather() { return weather; }

    /**
     * Nombre de joueurs requis pour l'evenement.
     * 1 par defaut ; les evenements de GROUPE en demandent davantage.
     */
    public int minPlayers() { return minPlayers; }

    /**
     * Built from the id; DUEL, for example, yields "voile.event.duel.name".
     */
    public String nameKey() { return "voile.event." + id + ".name"; }

    public String subtitleKey() { return "voile.event." + id + ".sub"; }

    /**
     * Wraps nameKey() in a chat component, so the visible text comes from the translation key and
     * not from the id itself.
     */
    public Component displayName() { return Component.m_237115_(nameKey()); }

    /**
     * Lowercases the argument with Locale.ROOT and scans values() in declaration order, so "DUEL"
     * and "duel" both resolve to DUEL. An unknown id returns null, and a null argument throws
     * NullPointerException at toLowerCase.
     */
    public static VoileEvent byId(String id) {
        String needle = id.toLowerCase(Locale.ROOT);
        for (VoileEvent e : values()) {
            if (e.id.equals(needle)) return e;
        }
        return null;
    }

    /**
     * Returns the constant at that position in declaration order, which matches ordinal(). Any
     * index below 0 or at or beyond the number of constants returns null instead of throwing; for
     * example, byIndex(0) gives ECLIPSE_MAUDITE.
     */
    public static VoileEvent byIndex(int index) {
        VoileEvent[] all = values();
        return (index < 0 || index >= all.length) ? null : all[index];
    }
}
