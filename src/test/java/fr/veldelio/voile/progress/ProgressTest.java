/*
 * Drives the progression loop through real client paths. A kill grants XP and levels, then clicks
 * at fixed pixel positions on ProgressScreen spend a stat point and pick an offered card. Each
 * change is checked both in the server capability and in the ClientProgress mirror. Other tests
 * call Leveling.grant for multi-level gains, and send PacketSpendPoint and PacketPickCard directly
 * to check the refusal rules. After a click, the test ticks once before reading synced client
 * state.
 */
package fr.veldelio.voile.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientProgress;
import fr.veldelio.voile.client.ProgressScreen;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.curse.Rejeton;
import fr.veldelio.voile.network.PacketPickCard;
import fr.veldelio.voile.network.PacketSpendPoint;
import fr.veldelio.voile.network.VoileNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 4 : XP, montées de niveau, points de stat et cartes par l'écran de progression. */
class ProgressTest {

    // Géométrie de ProgressScreen dans la fenêtre du stand-in (854 x 480) : contenu en (236, 150).
    private static final int PLUS_X = 236 + 170 + 8;
    /**
     * Each constant adds fixed offsets to the content origin: VITALITE_Y aims at the vitality row
     * and CARD0 at the first offered card. If the screen layout changes these sums must follow, or
     * the clicks miss without any error.
     */
    private static final int VITALITE_Y = 150 + 24 + 8;
    private static final int CARD0_X = 236 + 196 + 8 + 8 + 20;
    private static final int CARD0_Y = 150 + 24 + 20;

    private static ServerPlayer join(String name, int x) {
        ServerPlayer player = VoileHost.join(name);
        // Players are spread along x so tests sharing the host do not meet.
        player.m_6034_(x + 0.5, 70, 0.5);
        return player;
    }

    @Test
    void killLevelsUpThenTheScreenSpendsAPointAndPicksACard() {
        ServerPlayer player = join("Progresse", 14000);
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        Rejeton curse = VoileEntities.REJETON.get().m_20615_(player.m_9236_());
        curse.m_6034_(14002.5, 70, 0.5);
        player.m_9236_().m_7967_(curse);
        // One 1000-damage hit with the player as the source kills the Rejeton and credits its XP
        // to that player.
        curse.m_6469_(player.m_269291_().m_269104_(player, player), 1000f);
        VoileHost.tick(1);

        // Premier abattu (120 XP) : au moins un niveau, 3 points de stat par niveau, un tirage offert.
        assertTrue(p.getLevel() >= 2);
        // Three stat points per level gained from level 1, so for example level 3 must hold 6
        // points.
        assertEquals(3 * (p.getLevel() - 1), p.getStatPoints());
        assertTrue(p.getSkillPoints() > 0);
        assertTrue(p.getPendingDraws() >= 1);
        assertFalse(p.getOffer().isEmpty());
        assertEquals(p.getLevel(), ClientProgress.get().getLevel());

        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ProgressScreen());
        VoileHost.tick(1);
        int points = p.getStatPoints();
        // Max health is read before the click because one vitality point must add exactly 2 to it.
        float health = player.m_21233_();
        mc.mouseClicked(PLUS_X, VITALITE_Y, 0);
        VoileHost.tick(1);
        assertEquals(1, p.getStat(Stat.VITALITE));
        assertEquals(points - 1, p.getStatPoints());
        assertEquals(health + 2f, player.m_21233_(), 1e-4);
        assertEquals(points - 1, ClientProgress.get().getStatPoints());

        int draws = p.getPendingDraws();
        // The first card is read before clicking because picking it draws a new offer.
        Card card = p.getOffer().get(0);
        mc.mouseClicked(CARD0_X, CARD0_Y, 0);
        VoileHost.tick(1);
        assertEquals(1, p.stacks(card));
        assertEquals(draws - 1, p.getPendingDraws());
        assertTrue(VoileHost.awarded(player, VoileAdvancements.CARTE));
        assertEquals(1, ClientProgress.get().stacks(card));
        mc.m_91152_(null);
    }

    @Test
    void oneGrantRollsEveryLevelItPaysFor() {
        ServerPlayer player = join("Progresse2", 16000);
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        ICursedEnergy energy = VoileCapabilities.of(player).orElseThrow();
        energy.setEnergy(5f);
        player.m_21153_(3f);
        // mul rebuilds the XP multiplier from the skill bonus, the card factor and the world rate.
        // Dividing the raw requirement by mul, rounding up and adding one gives enough XP to reach
        // level 5 after the multiplier.
        float mul = (float) ((1f + fr.veldelio.voile.skill.Skills.xpBonus(p)) * Bonuses.xpFactor(p)
                * fr.veldelio.voile.worldevent.VoileRules.xpRate());
        // The XP needed for each step from 1 to 5, summed, is the cost of four level-ups.
        int needed = Leveling.xpForNext(1) + Leveling.xpForNext(2) + Leveling.xpForNext(3) + Leveling.xpForNext(4);
        Leveling.grant(player, (int) Math.ceil(needed / mul) + 1);

        assertEquals(5, p.getLevel());
        // Four levels gained at 3 stat points each gives 12.
        assertEquals(12, p.getStatPoints());
        int skill = Leveling.skillPointsFor(2) + Leveling.skillPointsFor(3) + Leveling.skillPointsFor(4)
                + Leveling.skillPointsFor(5);
        assertEquals(skill, p.getSkillPoints());
        assertTrue(p.getPendingDraws() >= 4);
        // Montée : énergie et vie remplies.
        assertEquals(energy.getMaxEnergy(), energy.getEnergy(), 1e-4);
        assertEquals(player.m_21233_(), player.m_21223_(), 1e-4);
    }

    @Test
    void spendingFluxKeepsTheFillAndRefusedSpendsCostNothing() {
        ServerPlayer player = join("Progresse3", 18000);
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        ICursedEnergy energy = VoileCapabilities.of(player).orElseThrow();
        // Energy starts at half. After the FLUX point raises the maximum to Bonuses.maxEnergy, the
        // ratio must still be 0.5, so the fill is rescaled rather than kept as a flat amount.
        energy.setEnergy(energy.getMaxEnergy() / 2f);
        p.setStatPoints(1);
        VoileNetwork.toServer(new PacketSpendPoint(Stat.FLUX));
        assertEquals(1, p.getStat(Stat.FLUX));
        assertEquals(Bonuses.maxEnergy(p), energy.getMaxEnergy(), 1e-4);
        assertEquals(0.5f, energy.getEnergy() / energy.getMaxEnergy(), 1e-4);

        // Sans point : rien. Au plafond du grade : le point n'est pas perdu.
        VoileNetwork.toServer(new PacketSpendPoint(Stat.FLUX));
        // The second spend found no points left, so FLUX stays at 1.
        assertEquals(1, p.getStat(Stat.FLUX));
        p.setStatPoints(1);
        p.setStat(Stat.PUISSANCE, Stat.capFor(p.getGrade()));
        VoileNetwork.toServer(new PacketSpendPoint(Stat.PUISSANCE));
        // With PUISSANCE already at the grade cap, the spend is refused and the single point is
        // kept.
        assertEquals(1, p.getStatPoints());
        assertEquals(Stat.capFor(p.getGrade()), p.getStat(Stat.PUISSANCE));
    }

    @Test
    void cardPicksNeedADrawAndACardAtThatPlace() {
        ServerPlayer player = join("Progresse4", 20000);
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        p.setOffer(List.of(Card.LE_MARCHE, Card.SOUFFLE));

        // Offre sans tirage en attente, puis place hors de l'offre : refusés.
        VoileNetwork.toServer(new PacketPickCard(0));
        // The first pick was sent with no pending draws. With 2 draws, index 2 (past the two-card
        // offer) and -1 are refused as well, so no card is taken and both draws remain.
        p.setPendingDraws(2);
        VoileNetwork.toServer(new PacketPickCard(2));
        VoileNetwork.toServer(new PacketPickCard(-1));
        assertTrue(p.getCards().isEmpty());
        assertEquals(2, p.getPendingDraws());

        // Une carte maudite : « maudite » décernée, sa pénalité de vie appliquée, l'offre suivante tirée.
        float health = player.m_21233_();
        VoileNetwork.toServer(new PacketPickCard(0));
        assertEquals(1, p.stacks(Card.LE_MARCHE));
        assertEquals(1, p.getPendingDraws());
        assertTrue(VoileHost.awarded(player, VoileAdvancements.MAUDITE));
        // LE_MARCHE lowers max health to 70%: for example 20 becomes 14.
        assertEquals(health * 0.7f, player.m_21233_(), 1e-4);
        assertFalse(p.getOffer().isEmpty());
        // The new offer is drawn without the card just taken.
        assertFalse(p.getOffer().contains(Card.LE_MARCHE));
    }
}
