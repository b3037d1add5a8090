/*
 * Checks that hostile spawns in an unlocked chunk are partly swapped for curses, while locked or
 * warded chunks keep them, and that curses pay their killer, split, curb healing and stay out of
 * another dimension's revival event. Every test shares the single server from VoileHost and its
 * persistent world data. Each one therefore works at its own distant x (60000, 61000, 64000,
 * 66000, 68000, 138000), so entities, unlocked chunks and wards from one test never land in
 * another's search boxes.
 */
package fr.veldelio.voile.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.difficulty.Menace;
import fr.veldelio.voile.entity.curse.Deuil;
import fr.veldelio.voile.entity.curse.Rejeton;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.worldevent.DeathLog;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 11 : les curses remplacent les spawns naturels, leurs règles, ce que rapporte leur mort. */
class CurseTest {

    /** Un monstre ordinaire de l'hôte, comme un zombie. */
    static final class Rodeur extends Monster {
        /**
         * Plain pass-through, so that Rodeur::new can act as the entity factory for RODEUR.
         */
        Rodeur(EntityType<? extends Monster> type, Level level) {
            super(type, level);
        }
    }

    /**
     * MONSTER category makes spawnNaturally treat this type as an ordinary hostile spawn, the kind
     * the curse replacement acts on.
     */
    private static final EntityType<Rodeur> RODEUR =
            EntityType.Builder.m_20704_(Rodeur::new, MobCategory.MONSTER).m_20712_("zombie");

    private static ServerLevel level() {
        return VoileHost.SERVER.m_129783_();
    }

    /**
     * A 16-block square around (x, z), from y 60 to 70, so mobs placed at y 64 fall inside;
     * around(60008.5, 8.5) spans x 60000.5 to 60016.5.
     */
    private static AABB around(double x, double z) {
        return new AABB(x - 8, 60, z - 8, x + 8, 70, z + 8);
    }

    @Test
    void naturalMonstersInAnOpenedChunkAreReplacedByCursesButNotInALockedOne() {
        ServerLevel level = level();
        int x = 60000;
        // 60000 >> 4 is chunk 3750, which covers x 60000 to 60015, so every spawn at x + 8.5 lands
        // in the unlocked chunk.
        VoileData.get(VoileHost.SERVER).unlock(new ChunkPos(x >> 4, 0));
        int replaced = 0;
        for (int i = 0; i < 20; i++) {
            Rodeur mob = RODEUR.m_20615_(level);
            mob.m_7678_(x + 8.5, 64, 8.5, 0, 0);
            // A false return counts as a refused spawn, which is how a replacement shows up here.
            if (!level.spawnNaturally(mob)) replaced++;
        }
        List<Curse> curses = level.m_45976_(Curse.class, around(x + 8.5, 8.5));
        assertTrue(replaced > 0, "une part des spawns naturels est remplacée");
        // Uses at least rather than equals because the box can also hold curses that were not part
        // of this loop.
        assertTrue(curses.size() >= replaced, "par des curses posées à leur place");
        // The spawns that were accepted must still be Rodeurs, so no spawn is both replaced and
        // kept.
        assertEquals(20 - replaced, level.m_45976_(Rodeur.class, around(x + 8.5, 8.5)).size());

        // 61000 is chunk 3812, which this test never unlocks, so every spawn there must pass
        // untouched.
        int locked = x + 1000;
        for (int i = 0; i < 10; i++) {
            Rodeur mob = RODEUR.m_20615_(level);
            mob.m_7678_(locked + 8.5, 64, 8.5, 0, 0);
            assertTrue(level.spawnNaturally(mob), "chunk non libérée : rien n'est remplacé");
        }
        assertTrue(level.m_45976_(Curse.class, around(locked + 8.5, 8.5)).isEmpty());
    }

    @Test
    void wardedOrRingZeroChunksKeepTheirSpawnsAndDeepRingsDrawHigherGrades() {
        // Ring 0 never gets curses, grade 3 is absent up to ring 3 and grade 2 up to ring 7;
        // deeper rings raise both shares.
        assertEquals(0.0, CurseSpawns.curseChance(0));
        assertEquals(0.0, CurseSpawns.grade3Share(3));
        assertEquals(0.0, CurseSpawns.grade2Share(7));
        assertTrue(CurseSpawns.grade2Share(10) > 0 && CurseSpawns.grade3Share(10) > CurseSpawns.grade3Share(5));

        ServerLevel level = level();
        int x = 68000;
        ChunkPos chunk = new ChunkPos(x >> 4, 0);
        VoileData.get(VoileHost.SERVER).unlock(chunk);
        // The ward is placed after the unlock, so only the ward can explain why all ten spawns are
        // kept.
        CurseSpawns.ward(level, chunk);
        for (int i = 0; i < 10; i++) {
            Rodeur mob = RODEUR.m_20615_(level);
            mob.m_7678_(x + 8.5, 64, 8.5, 0, 0);
            assertTrue(level.spawnNaturally(mob), "chunk protégée");
        }
        assertTrue(CurseSpawns.wardSeconds(level, chunk) > 0);
    }

    @Test
    void killingACursePaysFragmentsXpAndAGradeKill() {
        ServerPlayer p = VoileHost.join("CurseChasseur");
        IVoileProgress pr = VoileCapabilities.progressOf(p).orElseThrow();
        ServerLevel level = level();
        Mob curse = VoileEntities.PLEUREUSE.get().m_20615_(level);
        curse.m_7678_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_(), 0, 0);
        Menace.exempte(curse); // pas de trait d'élite (Tenace, Résurgent) qui survivrait au coup
        level.m_7967_(curse);
        int fragments = pr.getFragments();
        int kills = pr.getGradeKills(3);
        // Adds level times 100000 to xp, so a level-up that resets xp still reads as a gain, as
        // long as one level holds less than 100000 xp.
        int xp = pr.getXp() + 100000 * pr.getLevel();

        // The playerAttack source credits p, and 10000 damage exceeds the curse's health, so one
        // hit kills it and pays the rewards.
        curse.m_6469_(level.m_269111_().m_269333_(p), 10000f);

        assertFalse(curse.m_6084_());
        // A Pleureuse kill is booked under grade 3.
        assertEquals(kills + 1, pr.getGradeKills(3));
        assertTrue(pr.getFragments() > fragments);
        assertTrue(pr.getXp() + 100000 * pr.getLevel() > xp);
    }

    @Test
    void aFullSizeRejetonSplitsIntoTwoOffspringThatDoNotSplitAgain() {
        ServerLevel level = level();
        double x = 64000.5;
        Rejeton parent = (Rejeton) VoileEntities.REJETON.get().m_20615_(level);
        parent.m_7678_(x, 64, 0.5, 0, 0);
        level.m_7967_(parent);
        // Generic damage with no attacker; the parent dies, and its death spawns the offspring
        // checked next.
        parent.m_6469_(level.m_269111_().m_269425_(), 1000f);

        List<Rejeton> young = level.m_45976_(Rejeton.class, around(x, 0.5)).stream()
                .filter(Rejeton::m_6084_).toList();
        assertEquals(2, young.size());
        young.forEach(r -> assertEquals(1, r.getGeneration()));
        young.forEach(r -> assertEquals(5f, r.m_21233_(), 0.01f));

        young.forEach(r -> r.m_6469_(level.m_269111_().m_269425_(), 1000f));
        // After the children die nothing is alive, so generation 1 produced no further split.
        assertTrue(level.m_45976_(Rejeton.class, around(x, 0.5)).stream().noneMatch(Rejeton::m_6084_));
    }

    @Test
    void aDeuilHalvesHealingAroundItButNotItsOwn() {
        ServerLevel level = level();
        double x = 66000.5;
        Deuil deuil = (Deuil) VoileEntities.DEUIL.get().m_20615_(level);
        deuil.m_7678_(x, 64, 0.5, 0, 0);
        level.m_7967_(deuil);
        Mob near = VoileEntities.PLEUREUSE.get().m_20615_(level);
        near.m_7678_(x + 4, 64, 0.5, 0, 0);
        level.m_7967_(near);
        Mob far = VoileEntities.PLEUREUSE.get().m_20615_(level);
        far.m_7678_(x + 40, 64, 0.5, 0, 0);
        level.m_7967_(far);

        // Each mob drops to 1 health and then heals 4. The one 4 blocks from the Deuil ends at 1 +
        // 4 × HEAL_FACTOR. The one 40 blocks away and the Deuil itself both reach 5.
        for (Mob m : List.of(near, far, deuil)) {
            m.m_21153_(1f);
            m.m_5634_(4f);
        }
        assertEquals(1f + 4f * Deuil.HEAL_FACTOR, near.m_21223_(), 0.01f);
        assertEquals(5f, far.m_21223_(), 0.01f);
        assertEquals(5f, deuil.m_21223_(), 0.01f);
    }

    @Test
    void aCurseKilledInTheNetherDoesNotRiseInTheOverworldAtTheReveilDesOmbres() {
        int x = 138000;
        VoileHost.openAround(x, 1);
        ServerPlayer admin = VoileHost.join("CurseReveil");
        // Clears the death log so the nether death is the only one the event can read.
        DeathLog.clear();
        ServerLevel nether = VoileHost.SERVER.m_129880_(
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether")));
        Mob curse = VoileEntities.PLEUREUSE.get().m_20615_(nether);
        curse.m_7678_(x + 0.5, 64, 0.5, 0, 0);
        nether.m_7967_(curse);
        curse.m_6469_(nether.m_269111_().m_269425_(), 10000f);
        assertFalse(curse.m_6084_());

        // The event must raise nothing in the overworld box at x and must tell the admin it found
        // nothing.
        VoileHost.SERVER.m_129892_().m_230957_(admin.m_20203_(), "/voile event start reveil_des_ombres");
        assertTrue(level().m_45976_(Curse.class, around(x + 0.5, 0.5)).isEmpty());
        assertTrue(VoileHost.told(admin, "voile.event.reveil_des_ombres.empty"));
    }
}
