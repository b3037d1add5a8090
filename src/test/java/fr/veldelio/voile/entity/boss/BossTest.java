/*
 * Drives boss fights through a shared server. Altars are triggered by the player's right-click on
 * the core block and checked for flux, a full crown, an open chunk and the prior boss. It also
 * covers summoned bosses whose phase follows their health and who pay their killer, and a boss
 * whose phase and escort survive a save and reload. Defeated-boss flags live in VoileData and
 * persist between tests, so each test uses its own x and reads that state before relying on it.
 */
package fr.veldelio.voile.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.curse.Cierge;
import fr.veldelio.voile.world.VoileData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 12 : autels (clic droit), Gardien du Seuil, phases, barre et récompenses des boss. */
class BossTest {

    private static ServerLevel level() {
        return VoileHost.SERVER.m_129783_();
    }

    /**
     * Opens the Voile around x, puts the player 3.5 blocks east of the altar core and sets flux.
     * It clears messages so VoileHost.told only sees replies to later clicks.
     */
    private static ServerPlayer joueur(String name, int x, boolean flux) {
        VoileHost.openAround(x, 1);
        ServerPlayer p = VoileHost.join(name);
        p.m_6021_(x + 3.5, 64, 0.5);
        VoileCapabilities.of(p).orElseThrow().setFluxActive(flux);
        p.messages.clear();
        return p;
    }

    /** Un bloc central et, sur ses côtés, {@code sides} blocs de couronne. */
    private static BlockPos altar(int x, Block core, Block crown, int sides) {
        BlockPos at = new BlockPos(x, 64, 0);
        level().m_46597_(at, core.m_49966_());
        Direction[] dirs = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        for (int i = 0; i < sides; i++) level().m_46597_(at.m_121945_(dirs[i]), crown.m_49966_());
        return at;
    }

    /**
     * A 120 × 120 box around x, wide enough to include the second altar placed 10 blocks further
     * east.
     */
    private static List<GardienDuSeuil> gardiens(int x) {
        return level().m_45976_(GardienDuSeuil.class, new AABB(x - 60, 0, -60, x + 60, 120, 60));
    }

    @Test
    void rightClickingTheSeuilAltarWithFluxAwakensTheGardienOnce() {
        int x = 110000;
        ServerPlayer p = joueur("BossSeuil", x, false);
        BlockPos core = altar(x, Blocks.f_50074_, Blocks.f_50734_, 4);

        // Flux is off, so the first click must be refused without summoning.
        p.useItemOn(core, InteractionHand.MAIN_HAND);
        assertTrue(VoileHost.told(p, "voile.altar.needs_flux"));
        assertTrue(gardiens(x).isEmpty());

        VoileCapabilities.of(p).orElseThrow().setFluxActive(true);
        p.useItemOn(core, InteractionHand.MAIN_HAND);
        assertEquals(1, gardiens(x).size());
        // A successful awakening removes the core block, leaving air.
        assertTrue(level().m_8055_(core).m_60795_(), "l'autel ne sert qu'une fois");
        assertTrue(VoileHost.told(p, "voile.boss.awakened"));

        // A second complete altar is refused with already, since the Gardien is still alive in
        // range, and the count stays at 1.
        BlockPos second = altar(x + 10, Blocks.f_50074_, Blocks.f_50734_, 4);
        p.useItemOn(second, InteractionHand.MAIN_HAND);
        assertTrue(VoileHost.told(p, "voile.altar.already"));
        assertEquals(1, gardiens(x).size());
    }

    @Test
    void anIncompleteSeuilAltarCountsItsMissingCrownBlocks() {
        int x = 112000;
        ServerPlayer p = joueur("BossIncomplet", x, true);
        // Two of four crown blocks are present, and the reply carries the missing count, 2.
        p.useItemOn(altar(x, Blocks.f_50074_, Blocks.f_50734_, 2), InteractionHand.MAIN_HAND);
        assertTrue(VoileHost.told(p, "voile.altar.incomplete 2"));
        assertTrue(gardiens(x).isEmpty());
    }

    @Test
    void aChapterAltarNeedsAnOpenChunkAndThePreviousBossBeaten() {
        int x = 114000;
        ServerPlayer p = joueur("BossChapitre", x, true);
        // This altar is 64 blocks east and complete on all four horizontal sides, yet it is
        // refused with ring because its chunk is still locked.
        BlockPos locked = new BlockPos(x + 64, 64, 0);
        level().m_46597_(locked, Blocks.f_50379_.m_49966_());
        for (Direction d : Direction.Plane.HORIZONTAL) level().m_46597_(locked.m_121945_(d), Blocks.f_50378_.m_49966_());
        p.useItemOn(locked, InteractionHand.MAIN_HAND);
        assertTrue(VoileHost.told(p, "voile.altar.ring"), "chunk verrouillée");

        BlockPos core = altar(x, Blocks.f_50379_, Blocks.f_50378_, 4);
        VoileData data = VoileData.get(VoileHost.SERVER);
        // The defeat flag persists across tests, so the requires refusal is checked only while the
        // Gardien is unbeaten. The flag is then set so the next click succeeds.
        if (!data.isBossDefeated(VoileData.BOSS_GARDIEN)) {
            p.useItemOn(core, InteractionHand.MAIN_HAND);
            assertTrue(VoileHost.told(p, "voile.altar.requires"));
            data.markBossDefeated(VoileData.BOSS_GARDIEN);
        }
        p.useItemOn(core, InteractionHand.MAIN_HAND);
        assertEquals(1, level().m_45976_(PleureuseMere.class, new AABB(core).m_82400_(4)).size());
    }

    @Test
    void aBossChangesPhaseWithItsHealthAndPaysEveryoneOnItsBar() {
        int x = 116000;
        ServerPlayer p = joueur("BossCombattant", x, false);
        IVoileProgress pr = VoileCapabilities.progressOf(p).orElseThrow();
        // Summons directly, skipping the altar checks, so the test covers only phases and rewards.
        VoileBoss boss = (VoileBoss) BossAltars.summon(level(), VoileEntities.PLEUREUSE_MERE.get(),
                new BlockPos(x, 64, 0), p);
        assertNotNull(boss);
        VoileHost.tick(2);
        assertEquals(1, boss.phase());

        // Half health must move the boss to phase 2 on the next ticks, and everyone on its bar is
        // told.
        boss.m_21153_(boss.m_21233_() * 0.5f);
        VoileHost.tick(2);
        assertEquals(2, boss.phase());
        assertTrue(VoileHost.told(p, "voile.boss.phase2"), "annoncé à ceux qui voient la barre");

        int fragments = pr.getFragments();
        int points = pr.getSkillPoints();
        // playerAttack credits p; the fragment gain must equal the boss's own fragmentsReward
        // exactly, and skill points rise by at least the configured per-boss amount.
        boss.m_6469_(level().m_269111_().m_269333_(p), 100000f);
        assertFalse(boss.m_6084_());
        assertEquals(fragments + boss.fragmentsReward(), pr.getFragments());
        assertTrue(pr.getSkillPoints() >= points + VoileConfig.CFG.skillPointsPerBoss.get());
        assertTrue(VoileData.get(VoileHost.SERVER).isBossDefeated(boss.bossKey()));
    }

    @Test
    void aRoiDesCendresReloadedInPhaseFourKeepsItsPhaseAndItsTwoCierges() {
        int x = 136000;
        ServerPlayer p = joueur("BossRoi", x, false);
        RoiDesCendres roi = (RoiDesCendres) BossAltars.summon(level(), VoileEntities.ROI_DES_CENDRES.get(),
                new BlockPos(x, 64, 0), p);
        // 10% health puts it in phase 4, which spawns two Cierges inside the 60 × 60 arena box.
        roi.m_21153_(roi.m_21233_() * 0.1f);
        VoileHost.tick(2);
        assertEquals(4, roi.phase());
        AABB arena = new AABB(x - 30, 0, -30, x + 30, 120, 30);
        assertEquals(2, level().m_45976_(Cierge.class, arena).size());

        // Le tronçon se décharge puis se recharge : le boss est relu depuis sa sauvegarde.
        CompoundTag saved = roi.m_20240_(new CompoundTag());
        // The original is discarded so that only the reloaded copy acts from here on.
        roi.m_146870_();
        RoiDesCendres relu = VoileEntities.ROI_DES_CENDRES.get().m_20615_(level());
        // The phase must already read 4 after loading, before the entity is added to the level.
        relu.m_20258_(saved);
        assertEquals(4, relu.phase());
        level().m_7967_(relu);
        VoileHost.tick(2);
        // Soigné en phase 3 puis ramené en phase 4 : il n'est couronné qu'une fois.
        relu.m_21153_(relu.m_21233_() * 0.4f);
        VoileHost.tick(2);
        relu.m_21153_(relu.m_21233_() * 0.1f);
        VoileHost.tick(2);
        // Still two Cierges after returning to phase 4, so the reload did not allow a second
        // crowning.
        assertEquals(2, level().m_45976_(Cierge.class, arena).size());
        // Removes the boss and its Cierges so later tests on this shared level start without them.
        relu.m_146870_();
        level().m_45976_(Cierge.class, arena).forEach(Cierge::m_146870_);
    }
}
