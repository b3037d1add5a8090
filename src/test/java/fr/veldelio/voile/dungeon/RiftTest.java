package fr.veldelio.voile.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.DungeonHud;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.world.VoileData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** Job 17 : une faille se découvre près du joueur, ses salles s'enchaînent, paient, et le HUD suit. */
class RiftTest {

    /** La faille de la cellule ({@code rx}, {@code rz}), ou null. */
    private static DungeonSite site(ServerLevel level, int rx, int rz) {
        ChunkPos probe = new ChunkPos(rx * DungeonSite.REGION + 4, rz * DungeonSite.REGION + 4);
        return DungeonSite.forRegion(level.m_7328_(), rx, rz, VoileData.get(VoileHost.SERVER).ring(probe));
    }

    /** La faille de la première cellule pleine à partir de la région {@code rx}. */
    private static DungeonSite siteFrom(ServerLevel level, int rx) {
        for (int r = rx; ; r++) {
            DungeonSite site = site(level, r, 0);
            if (site != null) return site;
        }
    }

    /** Idem, mais seule : l'emprise d'aucune voisine ne touche la sienne (leurs épreuves et HUD se mêleraient). */
    private static DungeonSite loneSiteFrom(ServerLevel level, int rx) {
        for (int r = rx; ; r++) {
            DungeonSite site = site(level, r, 0);
            if (site == null) continue;
            AABB box = site.fullBox(site.floorCentre(64)); // le monde plat : toutes au même niveau
            boolean alone = true;
            for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) {
                DungeonSite other = site(level, r + dx, dz);
                if (other != null && !other.equals(site) && box.m_82381_(other.fullBox(other.floorCentre(64)))) alone = false;
            }
            if (alone) return site;
        }
    }

    /** Ouvre le Voile autour de la faille (jusqu'à sa dernière salle), y mène le joueur et attend qu'elle soit creusée et éveillée. */
    private static ServerPlayer discover(DungeonSite site, String name) {
        VoileData veil = VoileData.get(VoileHost.SERVER);
        for (int cx = -12; cx <= 12; cx++) for (int cz = -12; cz <= 12; cz++) {
            veil.unlock(new ChunkPos(site.chunkX() + cx, site.chunkZ() + cz));
        }
        ServerPlayer p = VoileHost.join(name);
        p.m_6021_(site.chunk().m_151390_() + 0.5, 64, site.chunk().m_151393_() + 0.5);
        p.messages.clear();

        for (int i = 0; i < 3000 && !DungeonManager.active().contains(site.key()); i++) VoileHost.tick(1);
        assertTrue(VoileHost.told(p, "voile.dungeon.found"), "découverte annoncée");
        assertTrue(DungeonManager.active().contains(site.key()), "creusée puis éveillée");
        return p;
    }

    private static void stand(ServerPlayer p, BlockPos room) {
        p.m_6021_(room.m_123341_() + 0.5, room.m_123342_() + 1, room.m_123343_() + 0.5);
    }

    @Test
    void aRiftIsFoundNearThePlayerThenItsFirstRoomOpensPaysAndShowsOnTheHud() {
        ServerLevel level = VoileHost.SERVER.m_129783_();
        DungeonSite site = siteFrom(level, 1500);
        ServerPlayer p = discover(site, "FailleExploratrice");
        IVoileProgress pr = VoileCapabilities.progressOf(p).orElseThrow();

        BlockPos floor = site.floorCentre(DungeonData.get(VoileHost.SERVER).surfaceOf(site));
        // Le puits débouche dans l'antichambre : plafond ouvert au centre, échelle jusqu'au sol.
        assertTrue(level.m_8055_(floor.m_6630_(5)).m_60795_());
        assertSame(Blocks.f_50155_, level.m_8055_(floor.m_7918_(0, 0, -1)).m_60734_());
        stand(p, site.roomCentre(floor, 0));
        VoileHost.tick(1);
        assertTrue(VoileHost.told(p, "voile.dungeon.trial.arene"));
        VoileHost.tick(10);
        assertTrue(DungeonHud.visible(), "le HUD de la faille s'allume");
        assertTrue(Minecraft.m_91087_().lastFrame.drawn.stream()
                .anyMatch(t -> t.startsWith("voile.dungeon.trial.arene")));

        int fragments = pr.getFragments();
        // Les curses enfouies (Mâchoire) ne prennent rien : on frappe jusqu'à ce qu'elles sortent.
        for (int i = 0; i < 600 && !VoileHost.told(p, "voile.dungeon.reward"); i++) {
            stand(p, site.roomCentre(floor, 0)); // les coups ne le chassent pas de sa salle
            for (Curse c : level.m_45976_(Curse.class, site.roomBox(floor, 0))) {
                c.m_6469_(level.m_269111_().m_269425_(), 100000f);
            }
            p.m_21153_(p.m_21233_());
            VoileHost.tick(1);
        }
        assertTrue(VoileHost.told(p, "voile.dungeon.reward"));
        assertEquals(fragments + 45 * site.tier(), pr.getFragments(), "45 fragments par rang de faille");
    }

    @Test
    void betweenRoomsTheHudNamesTheNextTrialAndAClearedRiftStaysClearedAcrossARestart() {
        ServerLevel level = VoileHost.SERVER.m_129783_();
        DungeonSite site = loneSiteFrom(level, 2500);
        ServerPlayer p = discover(site, "FailleVainqueur");
        BlockPos floor = site.floorCentre(DungeonData.get(VoileHost.SERVER).surfaceOf(site));

        for (int r = 0; r < site.rooms(); r++) {
            p.messages.clear();
            for (int i = 0; i < 2000 && !VoileHost.told(p, "voile.dungeon.reward"); i++) {
                stand(p, site.roomCentre(floor, r)); // les coups ne le chassent pas de sa salle
                for (Curse c : level.m_45976_(Curse.class, site.fullBox(floor))) {
                    c.m_6469_(level.m_269111_().m_269425_(), 100000f);
                }
                p.m_21153_(p.m_21233_());
                VoileHost.tick(1);
            }
            assertTrue(VoileHost.told(p, "voile.dungeon.reward"), "salle " + r + " vaincue");
            if (r == 0) {
                // Entre la salle 0 et la salle 1 (une horde), le HUD nomme la horde qui vient.
                VoileHost.tick(10);
                assertTrue(Minecraft.m_91087_().lastFrame.drawn.contains("voile.dungeon.trial.horde"));
            }
        }
        assertTrue(VoileHost.told(p, "voile.dungeon.cleared"));

        // Vaincue, la faille ne se réarme pas au balayage suivant : sa première salle reste muette.
        stand(p, site.roomCentre(floor, 0));
        p.messages.clear();
        VoileHost.tick(81);
        assertFalse(VoileHost.told(p, "voile.dungeon.trial"), "la faille vaincue repart");
        assertFalse(DungeonManager.active().contains(site.key()));

        // Ni après un redémarrage : le monde sauvé, l'arrêt oublie les failles actives (onServerStopped),
        // puis un autre serveur sur le même dossier relit le registre des failles.
        level.m_8895_().m_78151_();
        DungeonManager.clear();
        MinecraftServer again = new MinecraftServer(VoileHost.RUN);
        try {
            again.start();
            ServerPlayer back = again.m_6846_().login("FailleVainqueur");
            stand(back, site.roomCentre(floor, 0));
            for (int i = 0; i < 81; i++) again.tickServer();
            assertFalse(VoileHost.told(back, "voile.dungeon.trial"), "la faille vaincue repart au redémarrage");
            assertFalse(DungeonManager.active().contains(site.key()));
        } finally {
            again.stop();
            ServerLifecycleHooks.setCurrentServer(VoileHost.SERVER);
        }
    }

    @Test
    void siteRulesFollowTheRingAndStayInsideTheirCell() {
        assertNull(DungeonSite.forRegion(42L, 3, 3, DungeonSite.MIN_RING - 1));
        assertEquals(1, DungeonSite.tierFor(5));
        assertEquals(4, DungeonSite.tierFor(30));
        int found = 0;
        for (int r = 0; r < 30; r++) {
            DungeonSite site = DungeonSite.forRegion(42L, r, -2, 12);
            if (site == null) continue;
            found++;
            assertEquals(r, Math.floorDiv(site.chunkX(), DungeonSite.REGION));
            assertEquals(-2, Math.floorDiv(site.chunkZ(), DungeonSite.REGION));
            assertEquals(2, site.tier());
            assertEquals(6, site.rooms());
            assertTrue(site.isBossRoom(5) && !site.isBossRoom(4));
            assertEquals(site, DungeonSite.forRegion(42L, r, -2, 12), "même graine, même faille");
        }
        assertTrue(found > 10 && found < 30, "une cellule sur trois reste vide");
    }
}
