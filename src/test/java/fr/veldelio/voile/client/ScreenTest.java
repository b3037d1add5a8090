package fr.veldelio.voile.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketOpenTechniqueChoice;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Technique;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 27 : le grimoire et ses onglets, l'écran de choix de technique, le bouton de l'inventaire. */
class ScreenTest {

    private static final Minecraft MC = Minecraft.m_91087_();
    /** Écran de choix : largeur 440, cartes 104 x 34, quatre colonnes espacées de 4. */
    private static final int CHOICE_LEFT = (Minecraft.GUI_WIDTH - 440) / 2;

    private static int choiceTop() {
        int rows = (Math.max(Technique.starters().length, Technique.heritees().length) + 3) / 4;
        return (Minecraft.GUI_HEIGHT - (52 + rows * 38 + 40)) / 2;
    }

    /** Centre de la carte i de la grille. */
    private static void clickCard(int i) {
        MC.mouseClicked(CHOICE_LEFT + 4 + (i % 4) * 108 + 50, choiceTop() + 52 + (i / 4) * 38 + 17, 0);
    }

    /** La touche du grimoire ouvre la progression ; la bande d'onglets mène aux quatre pages. */
    @Test
    void grimoireKeyOpensProgressionAndTheRailSwitchesTabs() {
        VoileHost.join("EcranGrimoire");
        ClientTechnique.choiceSent();
        MC.m_91152_(null);
        VoileKeys.GRIMOIRE.press();
        VoileHost.tick(1);
        VoileKeys.GRIMOIRE.release();
        assertInstanceOf(ProgressScreen.class, MC.f_91080_);

        int left = (Minecraft.GUI_WIDTH - 466) / 2, top = (Minecraft.GUI_HEIGHT - 284) / 2;
        MC.mouseMoved(left + 17, top + 24 + 2 * 32);
        VoileHost.tick(1);
        assertTrue(MC.lastFrame.drawn.contains("voile.tab.codex"), MC.lastFrame.drawn.toString());

        Class<?>[] pages = {SkillTreeScreen.class, CodexScreen.class, ContractScreen.class, ProgressScreen.class};
        int[] order = {1, 2, 3, 0};
        for (int k = 0; k < order.length; k++) {
            MC.mouseClicked(left + 17, top + 24 + order[k] * 32, 0);
            assertInstanceOf(pages[k], MC.f_91080_);
            VoileHost.tick(1);   // la page se dessine sans erreur
        }
        MC.keyPressed(256);
        assertNull(MC.f_91080_);
    }

    /** Le premier choix s'ouvre seul, ne se ferme pas à Échap, et la carte cliquée part au serveur. */
    @Test
    void firstChoiceCannotBeEscapedAndSendsTheClickedCard() {
        ServerPlayer p = VoileHost.join("EcranChoix");
        MC.m_91152_(null);
        VoileHost.tick(41);
        assertInstanceOf(TechniqueChoiceScreen.class, MC.f_91080_);
        MC.keyPressed(256);
        assertInstanceOf(TechniqueChoiceScreen.class, MC.f_91080_);

        clickCard(1);
        assertNull(MC.f_91080_);
        assertEquals(Technique.starters()[1], VoileCapabilities.progressOf(p).orElseThrow().getTechnique());
        VoileHost.tick(50);
        assertNull(MC.f_91080_);   // plus de choix en attente
    }

    /** En échange : une technique héritée non débloquée est verrouillée ; Échap ferme. */
    @Test
    void exchangeLocksInheritedTechniquesNotUnlocked() {
        ServerPlayer p = VoileHost.join("EcranEchange");
        ClientTechnique.choiceSent();
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        prog.setTechnique(Technique.starters()[0]);
        VoileNetwork.toPlayer(p, new PacketSyncProgress(prog));
        VoileNetwork.toPlayer(p, new PacketOpenTechniqueChoice(true));
        assertInstanceOf(TechniqueChoiceScreen.class, MC.f_91080_);

        int tabW = "voile.technique.tab.depart".length() * 6 + 16;
        MC.mouseClicked(CHOICE_LEFT + 12 + tabW + 4 + 10, choiceTop() + 44, 0);   // onglet des héritées
        clickCard(0);
        assertInstanceOf(TechniqueChoiceScreen.class, MC.f_91080_);
        assertEquals(Technique.starters()[0], prog.getTechnique());

        MC.keyPressed(256);
        assertNull(MC.f_91080_);
    }

    /** Le bouton posé sur l'inventaire de survie ouvre le grimoire ; l'inventaire créatif n'en a pas. */
    @Test
    void inventoryTabButtonOpensTheGrimoire() {
        ServerPlayer p = VoileHost.join("EcranInventaire");
        ClientTechnique.choiceSent();
        int x = (Minecraft.GUI_WIDTH - 176) / 2 + 176 + 4 + 10, y = (Minecraft.GUI_HEIGHT - 166) / 2 + 4 + 10;

        MC.m_91152_(new CreativeModeInventoryScreen(p));
        MC.mouseClicked(x, y, 0);
        assertInstanceOf(CreativeModeInventoryScreen.class, MC.f_91080_);

        MC.m_91152_(new InventoryScreen(p));
        MC.mouseMoved(x, y);
        VoileHost.tick(1);
        assertTrue(MC.lastFrame.drawn.stream().anyMatch(s -> s.startsWith("voile.tab.")), MC.lastFrame.drawn.toString());
        MC.mouseClicked(x, y, 0);
        assertInstanceOf(ProgressScreen.class, MC.f_91080_);
        MC.m_91152_(null);
    }
}
