package fr.veldelio.voile.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientProgress;
import fr.veldelio.voile.client.SkillTreeScreen;
import fr.veldelio.voile.network.PacketBuySkill;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Bonuses;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 8 : achat d'un nœud de l'arbre, par l'écran puis par le paquet seul. */
class SkillTreeTest {

    private static ServerPlayer join(String name, int x) {
        ServerPlayer player = VoileHost.join(name);
        player.m_6034_(x + 0.5, 70, 0.5);
        return player;
    }

    @Test
    void clickingTheRootOfTheAmeTreeBuysItAndRaisesMaxEnergy() {
        ServerPlayer player = join("Arbre", 22000);
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        ICursedEnergy energy = VoileCapabilities.of(player).orElseThrow();
        p.addSkillPoints(2);
        VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
        float max = energy.getMaxEnergy();

        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new SkillTreeScreen());
        // Carte de l'arbre AME (deuxième rangée de 36 px), puis la racine : colonne 2, rangée 0,
        // au centre de la vue (334 + 318 / 2, 150 + 30) quel que soit le zoom.
        mc.mouseClicked(250, 150 + 36 + 10, 0);
        mc.mouseMoved(493, 180);
        VoileHost.tick(1);
        mc.mouseClicked(493, 180, 0);
        VoileHost.tick(1);
        mc.m_91152_(null);

        assertEquals(1, p.skillRank(Skills.AME_RESERVE));
        assertEquals(1, p.getSkillPoints());
        assertEquals(1, ClientProgress.get().skillRank(Skills.AME_RESERVE));
        assertEquals(Bonuses.maxEnergy(p), energy.getMaxEnergy(), 1e-4);
        assertTrue(energy.getMaxEnergy() > max);
    }

    @Test
    void theServerRefusesNodesWhoseRulesAreNotMet() {
        ServerPlayer player = join("Arbre2", 24000);
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();

        // Sans point, puis sans parent, niveau trop bas, sans technique, id inconnu.
        // (Le verrou de boss dépend du monde partagé, où un autre test a pu abattre le Gardien.)
        buy(Skills.CORPS_SOCLE);
        assertEquals(0, p.skillRank(Skills.CORPS_SOCLE));
        p.setSkillPoints(20);
        p.setSkillRank(Skills.CORPS_SOCLE, 1);
        buy(Skills.CORPS_GARDE);
        buy(Skills.CORPS_FENETRE);
        buy(Skills.TECH_MAITRISE);
        buy("corps/inconnu");
        assertEquals(0, p.skillRank(Skills.CORPS_GARDE));
        assertEquals(0, p.skillRank(Skills.CORPS_FENETRE));
        assertEquals(0, p.skillRank(Skills.TECH_MAITRISE));
        assertEquals(20, p.getSkillPoints());

        // Un seul parent suffit ; le coût du nœud est payé ; au rang max, plus rien.
        p.setSkillRank(Skills.CORPS_INEBRANLABLE, 1);
        buy(Skills.CORPS_ARRET);
        buy(Skills.CORPS_ARRET);
        buy(Skills.CORPS_ARRET);
        assertEquals(2, p.skillRank(Skills.CORPS_ARRET));
        assertEquals(16, p.getSkillPoints());
    }

    private static void buy(String id) {
        VoileNetwork.toServer(new PacketBuySkill(id));
    }
}
