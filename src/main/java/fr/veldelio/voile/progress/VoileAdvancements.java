/*
 * Grants data-driven advancements in the voile namespace by short id; the string constants are
 * those ids. award completes an advancement outright, while tier and level map a ring or level
 * number onto cumulative thresholds and call award for each one reached, relying on award skipping
 * finished advancements so repeated calls are harmless.
 */
package fr.veldelio.voile.progress;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Accomplissements data-driven (voile:&lt;id&gt;), octroyés par NOM depuis le code. Référencer un
 * id non défini est sans effet (garde {@code getAdvancement == null}).
 */
public final class VoileAdvancements {
    private VoileAdvancements() {}

    // éveil & progression
    public static final String EVEIL = "eveil", TECHNIQUE = "technique", NIVEAU_10 = "niveau_10",
            NIVEAU_25 = "niveau_25", NIVEAU_50 = "niveau_50";
    public static final String FRAPPE = "frappe", COUP_NOIR = "coup_noir", CHAINE_NOIRE = "chaine_noire",
            DOMAINE = "domaine", SUPERIEURE = "superieure", INVERSION = "inversion",
            DECHIRURE = "dechirure", FRANGE = "frange", TERRES_GRISES = "terres_grises",
            PURGATOIRE = "purgatoire", ABIME = "abime", VIDE = "vide";
    public static final String FAILLE = "faille", ELITE = "elite", CARTE = "carte", MAUDITE = "maudite";
    public static final String SERMENT = "serment", RANG_V = "rang_v", FORME = "forme";
    public static final String CREATION = "creation", ATELIER = "atelier", AUTEL = "autel", RESEAU = "reseau", VITRAIL = "vitrail";
    public static final String COURROUX = "courroux", ASCENSION = "ascension";
    public static final String VESTIGE = "vestige", BASTION = "bastion";

    public static void award(ServerPlayer player, String id) {
        // No player or no server means no advancement registry to consult.
        if (player == null || player.m_20194_() == null) return;
        Advancement adv = player.m_20194_().m_129889_().m_136041_(new ResourceLocation("voile", id));
        if (adv == null) return; // id non défini → sans effet
        AdvancementProgress progress = player.m_8960_().m_135996_(adv);
        if (progress.m_8193_()) return;
        // Granting every listed criterion completes the advancement in one call, whatever criteria
        // its data defines.
        for (String criterion : progress.m_8219_()) player.m_8960_().m_135988_(adv, criterion);
    }

    /** Octroie les accomplissements de palier cumulatifs d'après l'anneau atteint. */
    public static void tier(ServerPlayer player, int ring) {
        // Thresholds are checked independently, so ring 12 grants FRANGE and TERRES_GRISES, and a
        // ring below 6 grants nothing.
        if (ring >= 6) award(player, FRANGE);
        if (ring >= 10) award(player, TERRES_GRISES);
        if (ring >= 15) award(player, PURGATOIRE);
        if (ring >= 21) award(player, ABIME);
        if (ring >= 30) award(player, VIDE);
    }

    /** Octroie les accomplissements de niveau cumulatifs. */
    public static void level(ServerPlayer player, int level) {
        // Level 30, for example, grants EVEIL, NIVEAU_10 and NIVEAU_25; Leveling.grant calls this
        // after every XP gain, and award ignores those already earned.
        if (level >= 2) award(player, EVEIL);
        if (level >= 10) award(player, NIVEAU_10);
        if (level >= 25) award(player, NIVEAU_25);
        if (level >= 50) award(player, NIVEAU_50);
    }
}
