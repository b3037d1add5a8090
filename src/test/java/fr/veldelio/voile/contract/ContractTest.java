/*
 * Checks the daily contract board: claiming from ContractScreen, progress from kills, resets on
 * death and the daily draw. Each test lays its board out with board(), which stores up to three
 * slots (null leaves a slot empty), stamps them with the current day so the daily draw keeps them,
 * and pushes them out so ClientContrats mirrors them. Payments and announcements are checked by
 * counting the player's messages with told(). Contract's constructor is read here as genre,
 * target, done count, claimed flag, as the assertions on fait() and reclame() show.
 */
package fr.veldelio.voile.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientContrats;
import fr.veldelio.voile.client.ContractScreen;
import fr.veldelio.voile.entity.VoileEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

/** Job 15 : le tableau du jour, l'avancée par les actes, la réclamation depuis l'écran. */
class ContractTest {

    private static IVoileProgress progress(ServerPlayer p) {
        return VoileCapabilities.progressOf(p).orElseThrow();
    }

    /** Pose les contrats du jour (le tirage du jour ne les remplace pas). */
    private static void board(ServerPlayer p, Contract... lignes) {
        IVoileProgress pr = progress(p);
        pr.setContrats(new ArrayList<>(Arrays.asList(lignes)));
        // Integer division turns the value into a day index, e.g. 50000 / 24000 = 2.
        pr.setContratsJour(p.m_9236_().m_46468_() / 24000L);
        // Without this push the client copy stays stale; the claim test reads it back through
        // ClientContrats.at(1).
        ContractBoard.pousse(p, pr);
    }

    private static long told(ServerPlayer p, String key) {
        // Counts rather than tests for presence, so a second payment would show up as 2.
        return p.messages.stream().filter(m -> m.getString().startsWith(key)).count();
    }

    @Test
    void claimingACompletedContractFromTheScreenPaysItOnce() {
        ServerPlayer p = VoileHost.join("ContratPayeur");
        // Only slot 1 is filled: target 1 already reached and not yet claimed, so it is ready to
        // pay.
        board(p, null, new Contract(Contract.Genre.FLEAUX, 1, 1, false), null);
        int fragments = progress(p).getFragments();
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ContractScreen());
        // Bouton de la ligne 1 : fenêtre 466×284 centrée, zone utile à left+42, top+52.
        int left = (Minecraft.GUI_WIDTH - 466) / 2;
        int top = (Minecraft.GUI_HEIGHT - 284) / 2;
        // Right edge of the 416-wide zone, minus the 86-wide button and a 12 inset, plus half the
        // button: left + 42 + 318 + 43 = left + 403.
        double bx = left + 42 + 416 - 86 - 12 + 43;
        // Adds up to top + 170, the height at which the click lands on slot 1's button.
        double by = top + 52 + 20 + 68 + 20 + 10;

        mc.mouseClicked(bx, by, 0);

        Contract paid = progress(p).getContrats().get(1);
        assertTrue(paid.reclame());
        // The payout depends on the player's level, so the expected sum is computed through
        // fragments() instead of a fixed number.
        assertEquals(fragments + paid.fragments(progress(p).getLevel()), progress(p).getFragments());
        assertEquals(1, told(p, "voile.contrat.paye"));
        assertTrue(ClientContrats.at(1).reclame(), "le client reçoit la liste à jour");

        // Neither a second click nor a direct reclame call may pay again once the slot is marked
        // claimed.
        mc.mouseClicked(bx, by, 0);
        ContractBoard.reclame(p, 1);
        assertEquals(1, told(p, "voile.contrat.paye"), "payé une seule fois");
        mc.m_91152_(null);
    }

    @Test
    void killsAdvanceTheirContractsAndAnnounceCompletionOnce() {
        ServerPlayer p = VoileHost.join("ContratChasseur");
        Contract fleaux = new Contract(Contract.Genre.FLEAUX, 2, 0, false);
        Contract grade = new Contract(Contract.Genre.GRADE, 5, 0, false);
        Contract coup = new Contract(Contract.Genre.COUP_NOIR, 3, 0, false);
        board(p, fleaux, grade, coup);
        ServerLevel level = p.m_284548_();
        for (int i = 0; i < 3; i++) {
            Mob curse = VoileEntities.REJETON.get().m_20615_(level);
            curse.m_7678_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_(), 0, 0);
            level.m_7967_(curse);
            // The 10000 damage kills each Rejeton outright; the third kill comes after FLEAUX
            // already reached its target of 2.
            curse.m_6469_(level.m_269111_().m_269333_(p), 10000f);
        }
        assertEquals(2, fleaux.fait(), "plafonné à la cible");
        assertEquals(0, grade.fait(), "un grade 4 ne compte pas pour GRADE");
        assertEquals(0, coup.fait());
        // The completion message goes out once even though a kill landed after completion.
        assertEquals(1, told(p, "voile.contrat.pret"));
    }

    @Test
    void deathBreaksARunningNoDeathContractAndTheDayDrawsThreeDistinctGenres() {
        ServerPlayer p = VoileHost.join("ContratMortel");
        Contract sans = new Contract(Contract.Genre.SANS_MOURIR, 15, 4, false);
        Contract done = new Contract(Contract.Genre.SANS_MOURIR, 15, 15, true);
        board(p, sans, done, null);
        // Only the running, unclaimed SANS_MOURIR contract is reset; the claimed one keeps its 15.
        ContractBoard.onMort(p);
        assertEquals(0, sans.fait());
        assertEquals(15, done.fait(), "un contrat réclamé reste tel quel");

        // The contracts are now empty while the stored day is unchanged, and assure still draws a
        // fresh board.
        progress(p).setContrats(ContractBoard.vide());
        assertTrue(ContractBoard.assure(p, progress(p)));
        List<Contract> drawn = progress(p).getContrats();
        assertEquals(3, drawn.size());
        EnumSet<Contract.Genre> genres = EnumSet.noneOf(Contract.Genre.class);
        drawn.forEach(c -> genres.add(c.genre()));
        assertEquals(3, genres.size());
        assertFalse(ContractBoard.assure(p, progress(p)), "même jour : pas de nouveau tirage");
    }
}
