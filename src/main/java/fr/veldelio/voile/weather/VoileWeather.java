package fr.veldelio.voile.weather;

import net.minecraft.network.chat.Component;

/**
 * Catalogue des météos des Voiles. Chaque entrée porte ses couleurs de ciel
 * et de brouillard, sa densité de brouillard et son assombrissement ; les
 * effets de jeu sont appliqués côté serveur par {@link WeatherManager}.
 *
 * <p>L'identifiant textuel ({@link #id()}) sert aux clés de traduction et à
 * {@link #byId(String)} ; l'ordinal sert à {@link #byIndex(int)}.</p>
 */
public enum VoileWeather {

    // id, ciel, brouillard, densité, assombrissement
    AUCUNE("aucune", 0x000000, 0x000000, 0.0F, 0.0F),

    /** Blesse les joueurs à découvert sans casque. */
    PLUIE_ECARLATE("pluie_ecarlate", 0x4A0B18, 0x2A0810, 0.55F, 0.25F),
    /** Régénération d'énergie accrue. */
    BRUME_DE_VOILE("brume_de_voile", 0x0B0A10, 0x07060B, 0.92F, 0.45F),
    /** Les feux font plus mal. */
    CIEL_ECARLATE("ciel_ecarlate", 0x8C2412, 0x511409, 0.30F, 0.10F),
    /** Les cultures exposées meurent, les malédictions proches se soignent. */
    CENDREE("cendree", 0x50504E, 0x3A3A38, 0.60F, 0.20F),
    /** Spawns triplés et butin doublé. */
    NUIT_SANS_LUNE("nuit_sans_lune", 0x030308, 0x010104, 0.75F, 0.80F),
    /** Régénération triplée ; les techniques sont gratuites par instants. */
    AURORE_OCCULTE("aurore_occulte", 0x2B1147, 0x160A26, 0.20F, 0.05F),
    /** Tempête d'énergie. */
    TEMPETE_ENERGIE("tempete_energie", 0x14121F, 0x0A0912, 0.45F, 0.35F),
    /** Domaines gratuits, malédictions plus résistantes, butin doublé. */
    ECLIPSE("eclipse", 0x1A0508, 0x0D0204, 0.50F, 0.65F);

    /**
     * byIndex relies on declaration order. Inserting or reordering entries changes which weather
     * an index maps to: 0 is AUCUNE and 8 is ECLIPSE.
     */
    private final String id;
    private final int skyColor;
    private final int fogColor;
    private final float fogDensity;
    private final float darkness;

    VoileWeather(String id, int skyColor, int fogColor, float fogDensity, float darkness) {
        this.id = id;
        this.skyColor = skyColor;
        this.fogColor = fogColor;
        this.fogDensity = fogDensity;
        this.darkness = darkness;
    }

    public String id() {
        return id;
    }

    public int skyColor() {
        return skyColor;
    }

    public int fogColor() {
        return fogColor;
    }

    public float fogDensity() {
        return fogDensity;
    }

    public float darkness() {
        return darkness;
    }

    public boolean active() {
        // AUCUNE is the only inactive entry. WeatherManager skips ticking and the vanilla weather
        // change for it.
        return this != AUCUNE;
    }

    public String nameKey() {
        // For example "voile.meteo.cendree.name". Renaming an id changes its lang keys and breaks
        // byId lookups of the old id.
        return "voile.meteo." + id + ".name";
    }

    public String descriptionKey() {
        return "voile.meteo." + id + ".desc";
    }

    public Component displayName() {
        return Component.m_237115_(nameKey());
    }

    /** Retrouve une météo par identifiant ; inconnu → {@link #AUCUNE}. */
    public static VoileWeather byId(String id) {
        // A null or unknown id matches no entry, because String.equals(null) is false, so it falls
        // through to AUCUNE.
        for (VoileWeather w : values()) {
            if (w.id.equals(id)) return w;
        }
        return AUCUNE;
    }

    public static VoileWeather byIndex(int index) {
        VoileWeather[] all = values();
        // A negative or too-large index gives AUCUNE instead of throwing.
        return index >= 0 && index < all.length ? all[index] : AUCUNE;
    }
}
