package fr.veldelio.voile.worldevent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.VoileHost;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** La pioche automatique : au bout du compte à rebours, un événement éligible part et sa carte s'affiche. */
class WorldEventDrawTest {

    @Test
    void automaticDrawStartsAnEligibleEventAndShowsItsCard() {
        VoileHost.join("WorldEventHeir");
        EventManager.stopAll(VoileHost.SERVER);
        EventManager.setPaused(false);

        VoileHost.tick(EventManager.ticksToNextDraw());

        // Le compte à rebours est reparti pour un intervalle entier.
        assertEquals((int) VoileConfig.CFG.eventInterval.get(), EventManager.ticksToNextDraw());
        // La carte reçue par le client nomme l'événement tiré.
        String card = Minecraft.m_91087_().lastFrame.drawn.stream()
                .filter(s -> s.startsWith("voile.event.") && s.endsWith(".name"))
                .findFirst().orElseThrow();
        VoileEvent drawn = VoileEvent.byId(card.substring("voile.event.".length(), card.length() - ".name".length()));
        assertNotNull(drawn, card);
        assertTrue(drawn.minRing() <= EventManager.maxRing(VoileHost.SERVER), drawn.id());
        // Un événement durable reste actif ; un instantané est déjà terminé.
        assertEquals(drawn.timed(), EventManager.isActive(drawn), drawn.id());
    }
}
