/*
 * Checks how Menace strengthens curses: a Pleureuse that joins near a level-60 player is scaled
 * once, and one far from everyone or exempted is left alone. The elite traits are checked on
 * curses that are exempted first and then made elite with forceElite. curse() only builds and
 * places an entity; the test adds it to the level when it wants the join to happen. Each test
 * works at its own x (90000 to 96000) so its curses and players stay apart.
 */
package fr.veldelio.voile.difficulty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.entity.VoileEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 23 : la Menace renforce les curses qui apparaissent près d'un joueur avancé ; les élites. */
class MenaceTest {

    private static ServerLevel level() {
        return VoileHost.SERVER.m_129783_();
    }

    private static Curse curse(double x) {
        // Not yet added to the level; the join-time scaling only runs once a test adds it.
        Curse c = (Curse) VoileEntities.PLEUREUSE.get().m_20615_(level());
        c.m_7678_(x, 64, 0.5, 0, 0);
        return c;
    }

    @Test
    void aCurseJoiningNearAVeteranIsScaledOnceAndOneFarFromEveryoneIsNot() {
        ServerPlayer p = VoileHost.join("MenaceVeteran");
        VoileCapabilities.progressOf(p).orElseThrow().setLevel(60);
        p.m_6021_(90000.5, 64, 0.5);
        // A curse that is never added gives the unscaled max health used as the reference.
        float base = curse(0).m_21233_();

        Curse near = curse(90004.5);
        level().m_7967_(near);
        // Four blocks from the level-60 player, the scale comes out at 0.45.
        assertEquals(0.45f, Menace.scaleOf(near), 0.01f);
        // La config de test ôte le tirage d'élite : seule la Menace joue sur la vie.
        assertEquals(base * (1f + 2.4f * 0.45f), near.m_21233_(), 0.5f);
        assertEquals(near.m_21233_(), near.m_21223_(), 0.01f, "repart à pleine vie");

        // 2000 blocks from the player, nothing is in range and the scale stays 0.
        Curse far = curse(92000.5);
        level().m_7967_(far);
        assertEquals(0f, Menace.scaleOf(far));
        assertEquals(base, far.m_21233_(), 0.01f);

        Curse exempt = curse(90006.5);
        // Exempted before it joins, so the join-time scaling skips it.
        Menace.exempte(exempt);
        level().m_7967_(exempt);
        assertEquals(base, exempt.m_21233_(), 0.01f, "un lié exempté n'est pas renforcé");
    }

    @Test
    void aTenaceEliteCannotLoseMoreThanAnEighthPerHit() {
        Curse c = curse(94000.5);
        // Exempting keeps Menace's own scaling out, so only forceElite changes this curse.
        Menace.exempte(c);
        level().m_7967_(c);
        Menace.forceElite(c, Menace.EliteTrait.TENACE);
        float max = c.m_21233_();
        // The 10000 damage is cut to at most TENACE_CAP of max health, so the curse survives with
        // the rest.
        c.m_6469_(level().m_269111_().m_269425_(), 10000f);
        assertTrue(c.m_6084_());
        assertEquals(max * (1f - Menace.EliteTrait.TENACE_CAP), c.m_21223_(), 0.01f);
    }

    @Test
    void aResurgentEliteGetsUpOnceThenDies() {
        Curse c = curse(96000.5);
        Menace.exempte(c);
        level().m_7967_(c);
        Menace.forceElite(c, Menace.EliteTrait.RESURGENT);
        c.m_6469_(level().m_269111_().m_269425_(), 10000f);
        assertTrue(c.m_6084_(), "se relève");
        // The comeback restores 40 % of max health.
        assertEquals(c.m_21233_() * 0.4f, c.m_21223_(), 0.01f);

        VoileHost.tick(25);
        c.m_6469_(level().m_269111_().m_269425_(), 10000f);
        // The second lethal hit kills it, so the comeback happens only once.
        assertFalse(c.m_6084_(), "la seconde mort est la bonne");
    }

    @Test
    void aProfaneEliteDrainsTheEnergyOfThePlayerItStrikes() {
        ServerPlayer p = VoileHost.join("MenaceProie");
        Curse c = curse(p.m_20185_() + 1);
        Menace.exempte(c);
        level().m_7967_(c);
        Menace.forceElite(c, Menace.EliteTrait.PROFANE);
        ICursedEnergy e = VoileCapabilities.of(p).orElseThrow();
        e.setEnergy(e.getMaxEnergy());
        p.m_6469_(level().m_269111_().m_269333_(c), 1f);
        // One hit drains a tenth of the full reserve; a maximum of 100 would leave 90.
        assertEquals(e.getMaxEnergy() * 0.9f, e.getEnergy(), 0.01f);
        // The hit also holds back energy regeneration for at least 40 ticks.
        assertTrue(e.getRegenLock() >= 40);
    }
}
