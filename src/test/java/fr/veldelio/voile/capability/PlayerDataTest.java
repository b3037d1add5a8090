package fr.veldelio.voile.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.progress.Technique;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** Les données du joueur tiennent à la déconnexion, au redémarrage, à la mort et au retour de dimension. */
class PlayerDataTest {

    @Test
    void playerDataIsKeptAcrossLogoutRestartDeathAndDimensionReturn() throws Exception {
        MinecraftServer shared = VoileHost.SERVER; // le mod est chargé
        Path run = Files.createTempDirectory("voile-restart");
        MinecraftServer server = new MinecraftServer(run);
        try {
            server.start();
            ServerPlayer player = server.m_6846_().login("Memoire");
            ICursedEnergy energy = VoileCapabilities.of(player).orElseThrow();
            IVoileProgress progress = VoileCapabilities.progressOf(player).orElseThrow();
            energy.setEnergy(17f);
            progress.setLevel(7);
            progress.setFragments(321);
            progress.setTechnique(Technique.BRAISE);

            server.m_6846_().logout(player);
            player = server.m_6846_().login("Memoire");
            assertKept(player, 17f);

            // Redémarrage : un autre serveur sur le même dossier relit le joueur sauvé à l'arrêt.
            server.stop();
            server = new MinecraftServer(run);
            server.start();
            player = server.m_6846_().login("Memoire");
            assertKept(player, 17f);

            // Mort : l'énergie repart pleine, le reste suit (PlayerEvents.onClone).
            player.m_6469_(player.m_269291_().m_269425_(), 1000f);
            player = server.m_6846_().respawn(player, false);
            assertKept(player, VoileCapabilities.of(player).orElseThrow().getMaxEnergy());
            assertEquals(80f, VoileCapabilities.of(player).orElseThrow().getMaxEnergy());

            // Retour d'une autre dimension : tout est gardé, énergie comprise.
            VoileCapabilities.of(player).orElseThrow().setEnergy(23f);
            player = server.m_6846_().respawn(player, true);
            assertKept(player, 23f);
        } finally {
            server.stop();
            ServerLifecycleHooks.setCurrentServer(shared);
        }
    }

    private static void assertKept(ServerPlayer player, float energy) {
        assertEquals(energy, VoileCapabilities.of(player).orElseThrow().getEnergy(), 1e-4);
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElseThrow();
        assertEquals(7, progress.getLevel());
        assertEquals(321, progress.getFragments());
        assertEquals(Technique.BRAISE, progress.getTechnique());
    }
}
