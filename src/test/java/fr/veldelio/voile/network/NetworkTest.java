package fr.veldelio.voile.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientState;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.progress.Technique;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Le canal du Voile : touche -> paquet -> serveur, et synchro serveur -> client, décodées des octets. */
class NetworkTest {

    /** Le client quitte le monde précédent puis entre avec un joueur neuf (technique donnée : pas d'écran de choix). */
    private static ServerPlayer enter(String name) {
        Minecraft.m_91087_().leaveWorld();
        ServerPlayer player = VoileHost.join(name);
        VoileCapabilities.progressOf(player).orElseThrow().setTechnique(Technique.POUSSEE);
        return player;
    }

    @Test
    void swapKeyReachesTheServerHandler() {
        ServerPlayer player = enter("ReseauTouche");
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        p.grantSecondSlot();
        p.setSecondary(Technique.BRAISE);

        VoileKeys.SWAP.press();
        VoileHost.tick(1);
        VoileKeys.SWAP.release();

        // PacketAbility(4) encodé, décodé, traité avec le joueur serveur comme expéditeur.
        assertEquals(Technique.BRAISE, p.getTechnique());
        assertEquals(Technique.POUSSEE, p.getSecondary());
    }

    @Test
    void energySyncReachesTheClientDecoded() {
        ServerPlayer player = enter("ReseauSync");
        ICursedEnergy cap = VoileCapabilities.of(player).orElseThrow();
        cap.setMaxEnergy(120f);
        cap.setEnergy(37.5f);
        cap.setAwakening(7);
        cap.setFluxActive(true);

        VoileNetwork.syncTo(player, cap);

        // Chaque champ relu à sa place : un ordre d'écriture/lecture décalé les mélangerait.
        assertEquals(37.5f, ClientState.energy);
        assertEquals(120f, ClientState.maxEnergy);
        assertEquals(7, ClientState.awakening);
        assertTrue(ClientState.flux);
    }

    @Test
    void blackFlashReachesOnlookers() {
        ServerPlayer attacker = VoileHost.join("ReseauFrappeur");
        ServerPlayer onlooker = enter("ReseauTemoin");
        assertTrue(onlooker.m_20280_(attacker) < 64 * 64);
        assertFalse(ClientState.isFlashing());

        // Le client local est le témoin : il voit aussi l'éclair de l'autre joueur.
        VoileNetwork.blackFlashAround(attacker, new PacketBlackFlash(
                attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), attacker.m_19879_(), 1));

        assertTrue(ClientState.isFlashing());
    }
}
