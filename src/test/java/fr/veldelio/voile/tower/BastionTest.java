/*
 * Drives a shared test server through VoileHost: a player joins and is moved, commands run and
 * ticks pass, then the test reads block states, traders, chat messages and the client's last drawn
 * frame. The two helpers judge a gate plane by checking every position for TowerBuilder.GATE. Each
 * test moves its player back to (0.5, 70, 0.5) in finally, and the seal test also relocks its seal
 * and restores the ascended flag, since later tests share this world.
 */
package fr.veldelio.voile.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.world.VoileSeals;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

/** Bastions : dressés sur un Sceau brisé ou par /voile bastion ; porte du palier 1 ouverte, les autres scellées. */
class BastionTest {

    /**
     * True when every position holds a gate block; an empty plane also gives true.
     */
    private static boolean sealed(ServerLevel level, List<BlockPos> plane) {
        return plane.stream().allMatch(p -> level.m_8055_(p).m_60713_(TowerBuilder.GATE));
    }

    /**
     * True when no position holds a gate block, so a half-gated plane is neither open nor sealed.
     */
    private static boolean open(ServerLevel level, List<BlockPos> plane) {
        return plane.stream().noneMatch(p -> level.m_8055_(p).m_60713_(TowerBuilder.GATE));
    }

    @Test
    void commandRaisesBastionWithFloorOneGateOpen() {
        ServerPlayer admin = VoileHost.join("BastionAdmin");
        // x 24008.5 lies in chunk 24008 >> 4 = 1500 and z 8.5 in chunk 0, which is the site
        // rebuilt below.
        admin.m_6021_(24008.5, 70, 8.5); // quartier (1500, 0)
        var commands = VoileHost.SERVER.m_129892_();
        try {
            // The command must report a result of 1; the tier argument 1 matches TowerSite.of(...,
            // 1).
            assertEquals(1, commands.m_230957_(admin.m_20203_(), "/voile bastion 1"));
            TowerSite site = TowerSite.of(new ChunkPos(1500, 0), 1);
            // The base is taken at y 70, the height the admin stands at.
            BlockPos base = site.base(70);
            ServerLevel level = admin.m_284548_();
            assertTrue(open(level, site.gatePlane(base, 1)), "palier 1 : on doit pouvoir monter");
            assertTrue(sealed(level, site.gatePlane(base, 2)));

            commands.m_230957_(admin.m_20203_(), "/voile bastion list");
            // The list reply is the newest message, and it must name this site's key.
            String reply = admin.messages.get(admin.messages.size() - 1).getString();
            assertTrue(reply.startsWith("voile.command.bastion.list") && reply.contains(site.key()), reply);
        } finally {
            // Resté ici, l'admin peut être à moins de 96 blocs du Sceau que brise brokenSealRaises… et en être le témoin.
            admin.m_6021_(0.5, 70, 0.5);
        }
    }

    @Test
    void inTheParvisTheHudNamesTheAssaultOfFloorOne() {
        ServerPlayer heir = VoileHost.join("BastionParvis");
        VoileHost.openAround(124008, 1);
        // x 124008.5 lies in chunk 124008 >> 4 = 7750.
        heir.m_6021_(124008.5, 70, 8.5); // quartier (7750, 0)
        try {
            assertEquals(1, VoileHost.SERVER.m_129892_().m_230957_(heir.m_20203_(), "/voile bastion 1"));
            VoileHost.tick(20);
            assertTrue(Minecraft.m_91087_().lastFrame.drawn.contains("voile.dungeon.trial.assaut"));
        } finally {
            heir.m_6021_(0.5, 70, 0.5);
        }
    }

    @Test
    void brokenSealRaisesBastionWithMerchantsFloorsAndHud() throws Exception {
        ServerPlayer heir = VoileHost.join("BastionHeir");
        VoileData veil = VoileData.get(VoileHost.SERVER);
        // ascend() gives true only when it ascends the world now, so false means it already was;
        // finally relies on this flag.
        boolean wasAscended = !veil.ascend();
        ChunkPos seal = null;
        // Tries regions from 60 upward on row 0 until sealOf gives a seal instead of null.
        for (int rx = 60; seal == null; rx++) seal = VoileSeals.sealOf(veil.sealSeed(), rx, 0);
        try {
            assertTrue(veil.unlock(seal)); // le Sceau est brisé
            heir.m_6021_(seal.m_151390_() + 0.5, 70, seal.m_151393_() + 0.5);
            VoileHost.tick(80); // balayage (40 ticks) puis le chantier, une étape par tick

            TowerSite site = TowerSite.of(seal, veil.sealTier(seal));
            assertTrue(TowerManager.active().contains(site.key()));
            assertTrue(heir.messages.stream().anyMatch(m -> m.getString().equals("voile.tower.risen " + site.tier())));
            // The base height comes from TowerData here, not from a fixed y.
            BlockPos base = site.base(TowerData.get(VoileHost.SERVER).baseOf(site));
            ServerLevel level = heir.m_284548_();
            assertTrue(open(level, site.gatePlane(base, 1)), "chantier : palier 1 ouvert");
            assertTrue(sealed(level, site.gatePlane(base, 2)));
            assertEquals(3, level.m_45976_(WanderingTrader.class, site.fullBox(base)).size());
            assertTrue(Minecraft.m_91087_().lastFrame.drawn.contains("voile.tower.hud " + site.tier()));

            // Entrer au palier 1 lance son épreuve (assaut) et scelle la porte derrière l'héritier.
            BlockPos floor1 = site.floorCentre(base, 1);
            // One block above the floor-1 centre, so the player stands on that floor.
            heir.m_6021_(floor1.m_123341_() + 0.5, floor1.m_123342_() + 1, floor1.m_123343_() + 0.5);
            VoileHost.tick(1);
            assertTrue(sealed(level, site.gatePlane(base, 1)));
            assertEquals("voile.dungeon.trial.assaut", heir.messages.get(heir.messages.size() - 1).getString());
        } finally {
            // Le monde partagé redevient tel quel pour les autres tests.
            veil.relock(seal);
            // The flag is reset by reflection only when this test's ascend() set it.
            if (!wasAscended) {
                Field ascended = VoileData.class.getDeclaredField("ascended");
                ascended.setAccessible(true);
                ascended.setBoolean(veil, false);
            }
            heir.m_6021_(0.5, 70, 0.5);
        }
    }
}
