/*
 * Checks that what the CONSTRUCTION technique creates expires: a blade in the hand (OUTIL) and a
 * wall (REMPART). cast() places a player at (X, 64, z) facing +Z, empties the main hand, fills the
 * energy and sends PacketUseTechnique, so each test starts right after the cast. Each test uses
 * its own z (0, 30, 60) inside the chunks opened once by openChunks, which keeps their creations
 * apart. The blade lasts 1200 ticks, the anvil refuses it, and an établi with argile adds 400.
 * Wall blocks go back to air after 1200 ticks, while a block the player places in a broken spot
 * stays.
 */
package fr.veldelio.voile.creation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketUseTechnique;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.world.VoileData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Créations (job 22) : ce que la technique fait naître expire ; l'enclume les refuse. */
class CreationTest {

    /**
     * Far from spawn; X >> 4 gives chunk column 4125 for every test.
     */
    private static final int X = 66000;

    @BeforeAll
    static void openChunks() {
        // Chunks 0 to 3 span block z 0 to 63, which covers all three cast spots and the walls at z
        // 32 and 62.
        for (int cz = 0; cz <= 3; cz++) {
            VoileData.get(VoileHost.SERVER).unlock(new ChunkPos(X >> 4, cz));
        }
    }

    /** Un bâtisseur posté en (X, 64, z), regard vers +Z, la réserve pleine, qui lance sa technique. */
    private static ServerPlayer cast(String name, int z, Forme forme) {
        ServerPlayer p = VoileHost.join(name);
        p.m_8999_(p.m_284548_(), X + 0.5, 64, z + 0.5, 0, 0);
        // Main vide (le livre-guide du premier accueil y est) : la lame y viendra.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        prog.setTechnique(Technique.CONSTRUCTION);
        prog.setForme(forme);
        ICursedEnergy energy = VoileCapabilities.of(p).orElseThrow();
        // A full reserve makes sure the technique's cost can be paid, so the cast is not refused.
        energy.setEnergy(energy.getMaxEnergy());
        VoileNetwork.toServer(new PacketUseTechnique());
        return p;
    }

    @Test
    void aCreatedBladeIsRefusedByTheAnvilAndDissolvesWhenItsTimeIsUp() {
        ServerPlayer p = cast("Creation1", 0, Forme.OUTIL);
        ServerLevel level = p.m_284548_();
        ItemStack lame = p.m_21205_();
        assertTrue(CreationManager.estCreation(lame));
        // The clock starts at 1200 right after the cast, with no tick elapsed yet.
        assertEquals(1200, CreationManager.resteA(lame, level));

        // L'enclume refuse une création, d'un côté comme de l'autre, mais pas une pile ordinaire.
        assertTrue(MinecraftForge.EVENT_BUS.post(new AnvilUpdateEvent(lame, ItemStack.f_41583_)));
        // Forge's post returns true when a listener cancels the event; the creation is refused in
        // either input slot, while two plain fragments go through.
        assertTrue(MinecraftForge.EVENT_BUS.post(new AnvilUpdateEvent(new ItemStack(VoileItems.FRAGMENT.get()), lame)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new AnvilUpdateEvent(
                new ItemStack(VoileItems.FRAGMENT.get()), new ItemStack(VoileItems.FRAGMENT.get()))));

        // L'établi, contre une argile, lui rend 400 ticks.
        BlockPos etabli = new BlockPos(X + 3, 64, 0);
        level.m_46597_(etabli, VoileBlocks.ETABLI.get().m_49966_());
        p.m_150109_().m_36054_(new ItemStack(VoileItems.ARGILE.get()));
        p.useItemOn(etabli, InteractionHand.MAIN_HAND);
        // 1200 + 400 = 1600 ticks left after one use of the établi with argile.
        assertEquals(1600, CreationManager.resteA(lame, level));

        // 1580 ticks leave 20; the next 40 go past the 1600 limit, so the blade is still there
        // here and gone after.
        VoileHost.tick(1580);
        assertTrue(CreationManager.estCreation(p.m_21205_()));
        VoileHost.tick(40);
        assertTrue(p.m_21205_().m_41619_());
        assertTrue(VoileHost.told(p, "voile.creation.dissout"));
    }

    @Test
    void aCreatedWallGoesBackToAirWhenItsTimeIsUp() {
        ServerPlayer p = cast("Creation2", 30, Forme.REMPART);
        ServerLevel level = p.m_284548_();
        // Mur de 5 × 3, deux blocs devant le joueur.
        BlockPos mur = new BlockPos(X, 64, 32);
        // The wall was cast from z 30, so z 32 is two blocks ahead of the player.
        assertSame(VoileBlocks.MATIERE_CREEE.get(), level.m_8055_(mur).m_60734_());
        assertSame(VoileBlocks.MATIERE_CREEE.get(), level.m_8055_(mur.m_6630_(2)).m_60734_());

        // 1190 ticks stays under the 1200 lifetime and 1205 goes past it, so the check brackets
        // the expiry within 15 ticks.
        VoileHost.tick(1190);
        assertSame(VoileBlocks.MATIERE_CREEE.get(), level.m_8055_(mur).m_60734_());
        VoileHost.tick(15);
        assertTrue(level.m_8055_(mur).m_60795_());
        assertTrue(level.m_8055_(mur.m_6630_(2)).m_60795_());
    }

    @Test
    void aBlockThePlayerPutsWhereACreationWasBrokenOutlivesIt() {
        ServerPlayer p = cast("Creation3", 60, Forme.REMPART);
        ServerLevel level = p.m_284548_();
        BlockPos mur = new BlockPos(X, 64, 62);
        // Breaking one wall block frees its spot for the cendre placed next.
        assertTrue(p.destroyBlock(mur));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VoileBlocks.CENDRE.get()));
        p.useItemOn(mur.m_7495_(), InteractionHand.MAIN_HAND);
        assertSame(VoileBlocks.CENDRE.get(), level.m_8055_(mur).m_60734_());

        // Past the 1200 lifetime; only blocks still created by the technique are turned back to
        // air.
        VoileHost.tick(1205);
        assertTrue(level.m_8055_(mur.m_6630_(1)).m_60795_(), "le reste du mur est parti");
        assertSame(VoileBlocks.CENDRE.get(), level.m_8055_(mur).m_60734_(), "la cendre du joueur reste");
    }
}
