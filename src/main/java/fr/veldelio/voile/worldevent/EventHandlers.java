/*
 * Binds each world event to the handler that carries out its mechanics, so behaviour is looked up
 * by event rather than chosen by switching on it. The table is filled once while the class
 * initialises, from handler constants spread over ten themed handler classes. After that it is
 * only read through of. Sky, invasion, world, player, economy and major groups come first, then
 * liquid, bestiary, envoy and tool handlers.
 */
package fr.veldelio.voile.worldevent;

import fr.veldelio.voile.worldevent.handler.BestiaryHandlers;
import fr.veldelio.voile.worldevent.handler.EnvoyHandlers;
import fr.veldelio.voile.worldevent.handler.InvasionHandlers;
import fr.veldelio.voile.worldevent.handler.LiquidHandlers;
import fr.veldelio.voile.worldevent.handler.LootHandlers;
import fr.veldelio.voile.worldevent.handler.MajorHandlers;
import fr.veldelio.voile.worldevent.handler.SelfHandlers;
import fr.veldelio.voile.worldevent.handler.SkyHandlers;
import fr.veldelio.voile.worldevent.handler.ToolHandlers;
import fr.veldelio.voile.worldevent.handler.WorldHandlers;

import java.util.EnumMap;
import java.util.Map;

/**
 * The one table that turns an event's identity into its effect.
 *
 * <p>An event without an entry gets {@link EventHandler#NOTHING}.
 */
public final class EventHandlers {

    /**
     * EnumMap keeps one slot per VoileEvent constant. Only the static block writes to it, and
     * class initialisation completes before any other thread can call of, so later reads see the
     * whole table.
     */
    private static final Map<VoileEvent, EventHandler> TABLE = new EnumMap<>(VoileEvent.class);

    static {
        // Sky
        TABLE.put(VoileEvent.ECLIPSE_MAUDITE, SkyHandlers.ECLIPSE);
        // Each event should be put once; a second put for the same key quietly replaces the
        // earlier handler.
        TABLE.put(VoileEvent.NUIT_SANS_LUNE, SkyHandlers.NUIT_SANS_LUNE);
        TABLE.put(VoileEvent.NUIT_BLANCHE, SkyHandlers.NUIT_BLANCHE);
        TABLE.put(VoileEvent.CIEL_FENDU, SkyHandlers.CIEL_FENDU);
        TABLE.put(VoileEvent.VENT_OUEST, SkyHandlers.VENT_OUEST);
        TABLE.put(VoileEvent.NEIGE_DE_CENDRES, SkyHandlers.NEIGE_DE_CENDRES);
        // Invasion
        TABLE.put(VoileEvent.MAREE_MAUDITE, InvasionHandlers.MAREE_MAUDITE);
        TABLE.put(VoileEvent.LA_CHASSE, InvasionHandlers.LA_CHASSE);
        TABLE.put(VoileEvent.LE_NID, InvasionHandlers.LE_NID);
        TABLE.put(VoileEvent.REVEIL_DES_OMBRES, InvasionHandlers.REVEIL_DES_OMBRES);
        TABLE.put(VoileEvent.LE_CORTEGE, InvasionHandlers.LE_CORTEGE);
        TABLE.put(VoileEvent.DOPPELGANGER, InvasionHandlers.DOPPELGANGER);
        TABLE.put(VoileEvent.ESSAIM, InvasionHandlers.ESSAIM);
        // Monde
        TABLE.put(VoileEvent.RESONANCE_DE_VOILE, WorldHandlers.RESONANCE);
        TABLE.put(VoileEvent.LA_FAILLE, WorldHandlers.LA_FAILLE);
        TABLE.put(VoileEvent.INVERSION, WorldHandlers.INVERSION);
        TABLE.put(VoileEvent.FRACTURE, WorldHandlers.FRACTURE);
        TABLE.put(VoileEvent.SILENCE, WorldHandlers.SILENCE);
        TABLE.put(VoileEvent.CROISSANCE, WorldHandlers.CROISSANCE);
        TABLE.put(VoileEvent.EFFONDREMENT, WorldHandlers.EFFONDREMENT);
        // Joueur
        TABLE.put(VoileEvent.BENEDICTION_DU_VIDE, SelfHandlers.BENEDICTION);
        // Field names need not match event names: BENEDICTION_DU_VIDE is served by
        // SelfHandlers.BENEDICTION, so the pairing lives only in these lines.
        TABLE.put(VoileEvent.MALEDICTION_LEGERE, SelfHandlers.MALEDICTION);
        TABLE.put(VoileEvent.FIEVRE_OCCULTE, SelfHandlers.FIEVRE);
        TABLE.put(VoileEvent.DUEL, SelfHandlers.DUEL);
        TABLE.put(VoileEvent.CONTRAT, SelfHandlers.CONTRAT);
        TABLE.put(VoileEvent.EVEIL, SelfHandlers.EVEIL);
        TABLE.put(VoileEvent.POIDS_DU_MONDE, SelfHandlers.POIDS);
        TABLE.put(VoileEvent.VOL_DE_TECHNIQUE, SelfHandlers.VOL_DE_TECHNIQUE);
        TABLE.put(VoileEvent.LE_REGARD, SelfHandlers.LE_REGARD);
        // Économie
        TABLE.put(VoileEvent.PLUIE_DE_COFFRES, LootHandlers.PLUIE_DE_COFFRES);
        TABLE.put(VoileEvent.FONTE, LootHandlers.FONTE);
        TABLE.put(VoileEvent.CHASSE_AU_TRESOR, LootHandlers.CHASSE_AU_TRESOR);
        TABLE.put(VoileEvent.IMPOT_DU_VOILE, LootHandlers.IMPOT_DU_VOILE);
        TABLE.put(VoileEvent.REDUCTION, LootHandlers.REDUCTION);
        // Majeur
        TABLE.put(VoileEvent.LE_VOILE_SE_DECHIRE, MajorHandlers.LE_VOILE_SE_DECHIRE);
        TABLE.put(VoileEvent.NUIT_MAUDITE, MajorHandlers.NUIT_MAUDITE);
        TABLE.put(VoileEvent.ADAPTATION, MajorHandlers.ADAPTATION);
        TABLE.put(VoileEvent.LE_VIDE_REGARDE, MajorHandlers.LE_VIDE_REGARDE);
        TABLE.put(VoileEvent.JUGEMENT, MajorHandlers.JUGEMENT);
        TABLE.put(VoileEvent.FOSSILISATION, MajorHandlers.FOSSILISATION);
        // Liquid
        TABLE.put(VoileEvent.MAREE_LIQUIDE, LiquidHandlers.MAREE_LIQUIDE);
        TABLE.put(VoileEvent.VEINE_MAUDITE, LiquidHandlers.VEINE_MAUDITE);
        TABLE.put(VoileEvent.ALCHIMIE, LiquidHandlers.ALCHIMIE);
        // Bestiary
        TABLE.put(VoileEvent.LA_VEILLEE, BestiaryHandlers.LA_VEILLEE);
        TABLE.put(VoileEvent.LE_JARDIN, BestiaryHandlers.LE_JARDIN);
        TABLE.put(VoileEvent.LA_PROCESSION, BestiaryHandlers.LA_PROCESSION);
        TABLE.put(VoileEvent.L_EPREUVE, BestiaryHandlers.L_EPREUVE);
        // Estrades
        TABLE.put(VoileEvent.LE_MARCHE, EnvoyHandlers.LE_MARCHE);
        TABLE.put(VoileEvent.AMBASSADE, EnvoyHandlers.AMBASSADE);
        TABLE.put(VoileEvent.LE_ROI_VERMINE, EnvoyHandlers.LE_ROI_VERMINE);
        TABLE.put(VoileEvent.DESCENTE, EnvoyHandlers.DESCENTE);
        // Tools
        TABLE.put(VoileEvent.LA_MANNE, ToolHandlers.LA_MANNE);
        TABLE.put(VoileEvent.LA_MUE, ToolHandlers.LA_MUE);
        TABLE.put(VoileEvent.LE_RECENSEMENT, ToolHandlers.LE_RECENSEMENT);
    }

    /**
     * The class holds only static state, so it is never instantiated.
     */
    private EventHandlers() {}

    /**
     * Returns the registered handler, or the do-nothing handler for an event with no entry, so
     * callers can run start, tick and end on the result without checking for null.
     */
    public static EventHandler of(VoileEvent event) {
        return TABLE.getOrDefault(event, EventHandler.NOTHING);
    }
}
