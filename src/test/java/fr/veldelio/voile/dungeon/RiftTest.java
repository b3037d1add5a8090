package fr.veldelio.voile.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.DungeonHud;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.world.VoileData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

/** Job 17 : une faille se découvre près du joueur, ses salles s'enchaînent, paient, et le HUD suit. */
class RiftTest {

    /** La faille de la première cellule pleine à partir de la région {@code rx}. */
    private static DungeonSite siteFrom(ServerLevel level, int rx) {
        VoileData veil = VoileData.get(VoileHost.SERVER);
        for (int r = rx; ; r++) {
            ChunkPos probe = new ChunkPos(r * DungeonSite.REGION + 4, 4);
            DungeonSite site = DungeonSite.forRegion(level.m_7328_(), r, 0, veil.ring(probe));
            if (site != null) return site;
        }
    }

    @Test
    void aRiftIsFoundNearThePlayerThenItsFirstRoomOpensPaysAndShowsOnTheHud() {
        ServerLevel level = VoileHost.SERVER.m_129783_();
        DungeonSite site = siteFrom(level, 1500);
        VoileData veil = VoileData.get(VoileHost.SERVER);
        for (int cx = -9; cx <= 9; cx++) for (int cz = -9; cz <= 9; cz++) {
            veil.unlock(new ChunkPos(site.chunkX() + cx, site.chunkZ() + cz));
        }
        ServerPlayer p = VoileHost.join("FailleExploratrice");
        IVoileProgress pr = VoileCapabilities.progressOf(p).orElseThrow();
        p.m_6021_(site.chunk().m_151390_() + 0.5, 64, site.chunk().m_151393_() + 0.5);
        p.messages.clear();

        for (int i = 0; i < 3000 && !DungeonManager.active().contains(site.key()); i++) VoileHost.tick(1);
        assertTrue(VoileHost.told(p, "voile.dungeon.found"), "découverte annoncée");
        assertTrue(DungeonManager.active().contains(site.key()), "creusée puis éveillée");

        BlockPos floor = site.floorCentre(DungeonData.get(VoileHost.SERVER).surfaceOf(site));
        BlockPos room = site.roomCentre(floor, 0);
        p.m_6021_(room.m_123341_() + 0.5, room.m_123342_() + 1, room.m_123343_() + 0.5);
        VoileHost.tick(1);
        assertTrue(VoileHost.told(p, "voile.dungeon.trial.arene"));
        VoileHost.tick(10);
        assertTrue(DungeonHud.visible(), "le HUD de la faille s'allume");
        assertTrue(Minecraft.m_91087_().lastFrame.drawn.stream()
                .anyMatch(t -> t.startsWith("voile.dungeon.trial.arene")));

        int fragments = pr.getFragments();
        // Les curses enfouies (Mâchoire) ne prennent rien : on frappe jusqu'à ce qu'elles sortent.
        for (int i = 0; i < 600 && !VoileHost.told(p, "voile.dungeon.reward"); i++) {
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
