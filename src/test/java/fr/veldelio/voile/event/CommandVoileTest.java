package fr.veldelio.voile.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientState;
import fr.veldelio.voile.client.EventBoard;
import fr.veldelio.voile.client.WorldStateClient;
import fr.veldelio.voile.weather.VoileWeather;
import fr.veldelio.voile.worldevent.EventManager;
import fr.veldelio.voile.worldevent.VoileEvent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /voile event … tapé par l'hôte de la partie (opérateur, triche active), à travers le serveur. */
class CommandVoileTest {

    private static int run(ServerPlayer player, String line) {
        return VoileHost.SERVER.m_129892_().m_230957_(player.m_20203_(), line);
    }

    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void adminStartsStopsAndPausesWorldEvents() {
        ServerPlayer admin = VoileHost.join("CommandAdmin");
        EventManager.stopAll(VoileHost.SERVER);

        VoileHost.SERVER.m_129783_().m_8615_(5 * 24000L + 1000L);
        assertEquals(1, run(admin, "/voile event start eclipse_maudite"));
        assertTrue(EventManager.isActive(VoileEvent.ECLIPSE_MAUDITE));
        // Le gestionnaire de l'éclipse a mis l'overworld à minuit, le même jour.
        assertEquals(18000L, VoileHost.SERVER.m_129783_().m_46468_() % 24000L);
        assertEquals(5L, VoileHost.SERVER.m_129783_().m_46468_() / 24000L);
        VoileHost.tick(20);
        // Carte (titre), météo et tableau des événements sont arrivés au client.
        assertTrue(Minecraft.m_91087_().lastFrame.drawn.contains("voile.event.eclipse_maudite.name"));
        assertEquals(VoileWeather.ECLIPSE, WorldStateClient.weather());
        assertTrue(WorldStateClient.isActive(VoileEvent.ECLIPSE_MAUDITE));
        assertTrue(EventBoard.any());

        run(admin, "/voile event start malediction_legere");
        run(admin, "/voile event stop");
        assertFalse(EventManager.isActive(VoileEvent.ECLIPSE_MAUDITE));
        assertEquals("voile.command.event.stopped 2", lastMessage(admin));
        // Arrêtée, la malédiction ne compte plus : la réserve revient entière.
        assertEquals(80f, VoileCapabilities.of(admin).orElseThrow().getMaxEnergy());
        VoileHost.tick(1);
        assertEquals(VoileWeather.AUCUNE, WorldStateClient.weather());

        // En pause, le compte à rebours de la pioche ne bouge plus ; relancée, il reprend.
        run(admin, "/voile event pause");
        int frozen = EventManager.ticksToNextDraw();
        VoileHost.tick(5);
        assertTrue(EventManager.paused());
        assertEquals(frozen, EventManager.ticksToNextDraw());
        run(admin, "/voile event next");
        assertEquals("voile.command.event.next " + frozen + " " + frozen / 20, lastMessage(admin));
        run(admin, "/voile event resume");
        VoileHost.tick(5);
        assertNotEquals(frozen, EventManager.ticksToNextDraw());
    }

    @Test
    void aTimedEventIsActiveFromItsStartAndNoLongerOnceItEnds() {
        ServerPlayer admin = VoileHost.join("CommandMaudit");
        admin.m_6021_(120000.5, 64, 0.5);
        ICursedEnergy energy = VoileCapabilities.of(admin).orElseThrow();
        assertEquals(80f, energy.getMaxEnergy());

        run(admin, "/voile event start malediction_legere");
        run(admin, "/voile event start contrat");
        run(admin, "/voile event start silence");
        VoileHost.tick(20);
        // La malédiction légère ôte un cinquième de la réserve, au serveur comme au client.
        assertEquals(64f, energy.getMaxEnergy());
        assertEquals(64f, ClientState.maxEnergy);
        // La barre du contrat porte son quota, celui annoncé au joueur.
        String quota = admin.messages.stream().map(Component::getString)
                .filter(m -> m.startsWith("voile.event.contrat.given ")).findFirst().orElseThrow()
                .substring("voile.event.contrat.given ".length());
        assertTrue(Minecraft.m_91087_().lastFrame.drawn.contains("voile.event.contrat.bar " + quota));

        // Le silence fini, le client ne le compte plus parmi les événements en cours.
        VoileHost.tick(VoileEvent.SILENCE.duration());
        assertFalse(WorldStateClient.isActive(VoileEvent.SILENCE));
        // La malédiction finie, la réserve revient à 80, au serveur comme au client.
        VoileHost.tick(VoileEvent.MALEDICTION_LEGERE.duration() - VoileEvent.SILENCE.duration());
        assertTrue(EventManager.active().isEmpty());
        assertEquals(80f, energy.getMaxEnergy());
        assertEquals(80f, ClientState.maxEnergy);
    }

    @Test
    void theCollapseDigsSevenLayersUnderItsVictim() {
        ServerPlayer victim = VoileHost.join("CommandEffondre");
        VoileHost.openAround(170000, 1);
        victim.m_6021_(170000.5, 64, 0.5);
        VoileHost.tick(2);
        // Seule victime : les autres joueurs encore là, au point d'apparition, passent en créatif
        // le temps de l'effondrement.
        List<ServerPlayer> others = VoileHost.SERVER.m_6846_().m_11314_().stream()
                .filter(o -> o != victim && !o.creative).toList();
        others.forEach(o -> o.creative = true);
        try {
            assertEquals(1, run(victim, "/voile event start effondrement"));
        } finally {
            others.forEach(o -> o.creative = false);
        }
        ServerLevel level = VoileHost.SERVER.m_129783_();
        assertTrue(level.m_8055_(new BlockPos(170000, 63, 0)).m_60795_(), "le sol sous ses pieds");
        assertTrue(level.m_8055_(new BlockPos(170001, 57, 1)).m_60795_(), "le 3 × 3, sept couches");
        assertFalse(level.m_8055_(new BlockPos(170000, 56, 0)).m_60795_(), "pas plus bas");
    }

    @Test
    void unknownEventAndNonOperatorAreRefused() {
        ServerPlayer admin = VoileHost.join("CommandAdmin2");
        EventManager.stopAll(VoileHost.SERVER);

        assertEquals(0, run(admin, "/voile event start eclipse_inconnue"));
        assertEquals("voile.command.event.unknown eclipse_inconnue", lastMessage(admin));
        assertTrue(EventManager.active().isEmpty());

        // Un second joueur, qui n'est pas l'hôte, n'est pas opérateur : la commande n'existe pas pour lui.
        ServerPlayer guest = VoileHost.SERVER.m_6846_().login("CommandGuest");
        try {
            boolean paused = EventManager.paused();
            assertEquals(0, run(guest, "/voile event pause"));
            assertEquals(paused, EventManager.paused());
            assertEquals("Unknown or incomplete command", lastMessage(guest));
        } finally {
            VoileHost.SERVER.m_6846_().logout(guest);
        }
    }
}
