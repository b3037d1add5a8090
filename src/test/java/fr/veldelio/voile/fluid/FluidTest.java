/*
 * Checks the mod's fluids on a running host: that each family registers under one shared id, and
 * what happens when ichor or void tear is placed beside lava or water. It also checks the effects
 * on a player who stands in vapour, cinder water or a tear. The @BeforeAll hook unlocks the chunks
 * the first tests use near X, because the Voile pushes players out of closed chunks. Each test
 * joins its own named player through VoileHost. Effects that unfold over time are checked after an
 * explicit number of VoileHost.tick calls, so each expected value is tied to a tick count.
 */
package fr.veldelio.voile.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Fluides du Voile (job 21) : enregistrement, réactions, effets sur le joueur. */
class FluidTest {

    /** Le Voile repousse le joueur des tronçons fermés : on ouvre ceux du test. */
    @BeforeAll
    static void openChunks() {
        // Chunk z 0 to 3 covers block z 0 to 63, which holds every spot the X-based tests use: z
        // 0, 10, 20, 30 and 40.5.
        for (int cz = 0; cz <= 3; cz++) {
            // X is a compile-time constant, so it can be read here although it is declared below;
            // 62000 >> 4 gives chunk column 3875.
            VoileData.get(VoileHost.SERVER).unlock(new ChunkPos(X >> 4, cz));
        }
    }

    /**
     * The block column shared by the first three tests; the tear tests use their own columns far
     * from it.
     */
    private static final int X = 62000;

    /**
     * Every registry lookup below builds its id in the "voile" namespace from the spec's id or
     * bucketId.
     */
    private static ResourceLocation rl(String path) {
        return new ResourceLocation("voile", path);
    }

    @Test
    void nineFamiliesRegisterAtLoad() {
        VoileHost.join("Fluide0");
        // Each VoileFluid constant must appear under the same id as a fluid type, a source fluid
        // and a block, under id + "_flowing" as the flowing fluid, and under bucketId as an item.
        for (VoileFluid spec : VoileFluid.values()) {
            VoileFluids.Family family = VoileFluids.of(spec);
            // assertInstanceOf returns the value already cast, so its description id can be read
            // on the next line.
            VoileFluidType type = assertInstanceOf(VoileFluidType.class,
                    ForgeRegistries.FLUID_TYPES.get().getValue(rl(spec.id())));
            // The type's description id must be the spec's nameKey, the same key the cinder-water
            // test expects to see once in chat.
            assertEquals(spec.nameKey(), type.getDescriptionId());
            // assertSame, not equals: the registry must hold the very instances the family record
            // holds.
            assertSame(family.source(), ForgeRegistries.FLUIDS.getValue(rl(spec.id())));
            assertSame(family.flowing(), ForgeRegistries.FLUIDS.getValue(rl(spec.id() + "_flowing")));
            VoileLiquidBlock block = assertInstanceOf(VoileLiquidBlock.class,
                    ForgeRegistries.BLOCKS.getValue(rl(spec.id())));
            // Le bloc porte le fluide de sa famille, et le seau le sien.
            assertSame(spec, VoileFluids.specOf(block.m_49966_().m_60819_().m_76152_()));
            // The bucket must be a BucketItem and also the same instance as family.bucket().
            assertInstanceOf(BucketItem.class, ForgeRegistries.ITEMS.getValue(rl(spec.bucketId())));
            assertSame(family.bucket(), ForgeRegistries.ITEMS.getValue(rl(spec.bucketId())));
        }
    }

    @Test
    void ichorReactsWithLavaAndWaterAndItsVapourDrainsAPlayer() {
        ServerPlayer player = VoileHost.join("Fluide1");
        ServerLevel level = player.m_284548_();
        ICursedEnergy energy = VoileCapabilities.of(player).orElseThrow();

        // Ichor posé contre la lave : cristal d'énergie à sa place, la lave disparaît.
        BlockPos lava = new BlockPos(X + 1, 65, 0);
        // Ichor goes one block west of the lava, along x, so the two touch.
        BlockPos ichor = new BlockPos(X, 65, 0);
        // Lava goes in first so the ichor, placed second, is the one that meets it; the asserts
        // follow with no tick in between, so the reaction must happen on placement.
        level.m_46597_(lava, Blocks.f_49991_.m_49966_());
        level.m_46597_(ichor, VoileFluids.of(VoileFluid.ICHOR).block().m_49966_());
        // The ichor's spot must now hold CRISTAL_ENERGIE rather than the fluid block.
        assertSame(VoileBlocks.CRISTAL_ENERGIE.get(), level.m_8055_(ichor).m_60734_());
        assertTrue(level.m_8055_(lava).m_60795_());

        // Ichor contre l'eau : les deux s'en vont, un nuage de vapeur reste.
        BlockPos water = new BlockPos(X + 1, 65, 10);
        // The second pair sits ten blocks along z from the first, so the two reactions cannot
        // reach each other.
        BlockPos ichor2 = new BlockPos(X, 65, 10);
        level.m_46597_(water, Blocks.f_49990_.m_49966_());
        level.m_46597_(ichor2, VoileFluids.of(VoileFluid.ICHOR).block().m_49966_());
        assertTrue(level.m_8055_(water).m_60795_());
        assertTrue(level.m_8055_(ichor2).m_60795_());
        // Only clouds tagged with FluidReactions.VAPEUR in their persistent data are counted,
        // inside the ichor's box grown by one block, so clouds from any other cause are left out.
        List<AreaEffectCloud> clouds = level.m_6443_(AreaEffectCloud.class,
                new AABB(ichor2).m_82400_(1), c -> c.getPersistentData().m_128471_(FluidReactions.VAPEUR));
        // Exactly one cloud: the reaction must not spawn one per fluid.
        assertEquals(1, clouds.size());

        // Qui s'attarde dans la vapeur perd 6 d'énergie toutes les 10 ticks, sans régénérer.
        player.m_8999_(level, X + 0.5, 65, 10.5, 0, 0);
        // Energy 60 with a regen lock of 100 ticks, so regeneration cannot offset the drain during
        // the 20 ticks below.
        energy.setEnergy(60);
        energy.setRegenLock(100);
        // 20 ticks hold two drain steps of 6: 60 − 2 × 6 = 48.
        VoileHost.tick(20);
        assertEquals(48f, energy.getEnergy(), 0.01f);
        // The player is moved to z 40.5, away from the cloud but still in unlocked chunk z 2.
        player.m_8999_(level, X + 0.5, 65, 40.5, 0, 0);
    }

    @Test
    void cinderWaterEmptiesAndLocksTheEnergyOfWhoEntersIt() {
        ServerPlayer player = VoileHost.join("Fluide2");
        ServerLevel level = player.m_284548_();
        ICursedEnergy energy = VoileCapabilities.of(player).orElseThrow();
        // Le sol plat s'arrête à y = 63 : on se tient à y = 64.
        BlockPos pool = new BlockPos(X, 64, 20);
        // The pool sits at y 64, directly on the flat floor that ends at y 63.
        level.m_46597_(pool, VoileFluids.of(VoileFluid.EAU_CENDREE).block().m_49966_());
        // Full energy, so a full drain to 0 is visible.
        energy.setEnergy(energy.getMaxEnergy());

        player.m_8999_(level, X + 0.5, 64, 20.5, 0, 0);
        // Three ticks are enough: entering must empty the energy and set a 40-tick regen lock.
        VoileHost.tick(3);
        assertEquals(0f, energy.getEnergy());
        assertEquals(40, energy.getRegenLock());
        // Le nom du fluide s'affiche une seule fois, à l'entrée.
        assertEquals(1, player.messages.stream()
                .filter(m -> m.getString().equals(VoileFluid.EAU_CENDREE.nameKey())).count());

        // Sorti du fluide, l'énergie n'est plus vidée.
        player.m_8999_(level, X + 0.5, 64, 30.5, 0, 0);
        // One tick after stepping out lets the host register the exit before energy is reset; a 10
        // set too early could still be drained.
        VoileHost.tick(1);
        energy.setEnergy(10);
        VoileHost.tick(2);
        // 10 must hold across two more ticks, so the drain only acts while the player is inside.
        assertEquals(10f, energy.getEnergy(), 0.01f);
    }

    @Test
    void aTearMeetingWaterTakesBothToRestSideBySideAboutAHundredBlocksAway() {
        // A column of its own; x >> 4 gives chunk 8875.
        int x = 142000;
        ServerPlayer player = VoileHost.join("Fluide3");
        player.m_6021_(x + 0.5, 64, 0.5);
        ServerLevel level = player.m_284548_();
        BlockPos water = new BlockPos(x + 1, 65, 0);
        BlockPos tear = new BlockPos(x, 65, 0);
        level.m_46597_(water, Blocks.f_49990_.m_49966_());
        level.m_46597_(tear, VoileFluids.of(VoileFluid.LARME_DU_VIDE).block().m_49966_());
        // Water and tear both leave their places at once on contact.
        assertTrue(level.m_8055_(water).m_60795_());
        assertTrue(level.m_8055_(tear).m_60795_());

        // Stays null until the scan finds a tear block.
        BlockPos landed = null;
        // The scan covers a 201 × 201 square on layer y 65 only, centred on the old tear, and both
        // loops stop at the first tear block found.
        for (int dx = -100; dx <= 100 && landed == null; dx++) {
            for (int dz = -100; dz <= 100 && landed == null; dz++) {
                BlockPos at = tear.m_7918_(dx, 0, dz);
                if (level.m_8055_(at).m_60734_() == VoileFluids.of(VoileFluid.LARME_DU_VIDE).block()) landed = at;
            }
        }
        assertNotNull(landed, "la larme s'est posée à une centaine de blocs");
        // After the square root the landing must lie 98 to 102 blocks from the old tear; for
        // instance dx 60, dz 80 gives exactly 100.
        assertEquals(100.0, Math.sqrt(landed.m_123331_(tear)), 2.0);
        // The water must have landed next to the tear, in the neighbouring block checked here.
        assertSame(Blocks.f_49990_, level.m_8055_(landed.m_122029_()).m_60734_(), "l'eau à côté d'elle");
        level.m_46597_(landed, Blocks.f_50016_.m_49966_());
        level.m_46597_(landed.m_122029_(), Blocks.f_50016_.m_49966_());

        // Deux larmes côte à côte restent en place : une larme ne s'emporte pas elle-même.
        BlockPos pool = new BlockPos(x, 65, 20);
        // Two tears placed side by side on z 20 must both stay put: tear against tear starts no
        // teleport.
        level.m_46597_(pool, VoileFluids.of(VoileFluid.LARME_DU_VIDE).block().m_49966_());
        level.m_46597_(pool.m_122029_(), VoileFluids.of(VoileFluid.LARME_DU_VIDE).block().m_49966_());
        assertSame(VoileFluids.of(VoileFluid.LARME_DU_VIDE).block(), level.m_8055_(pool).m_60734_());
        assertSame(VoileFluids.of(VoileFluid.LARME_DU_VIDE).block(), level.m_8055_(pool.m_122029_()).m_60734_());
    }

    @Test
    void aTearScattersWhoBathesInItOntoTheSurfaceEvenOfAChunkNotLoaded() {
        int x = 146000;
        // This test opens its own area around x instead of relying on the @BeforeAll chunks.
        VoileHost.openAround(x, 13);
        ServerPlayer player = VoileHost.join("Fluide4");
        ServerLevel level = player.m_284548_();
        BlockPos tear = new BlockPos(x, 64, 0);
        level.m_46597_(tear, VoileFluids.of(VoileFluid.LARME_DU_VIDE).block().m_49966_());
        // De 40 à 200 blocs : au-delà de 160 environ, le chunk d'arrivée n'est pas chargé.
        for (int i = 0; i < 100; i++) {
            // The cooldown tag is removed before each bath so every one of the 100 rounds can
            // scatter the player again; otherwise the player would stay on the tear after the
            // first round and fail the distance check.
            player.getPersistentData().m_128473_("VoileTearCooldown");
            // Each round starts back on the tear's centre.
            player.m_8999_(level, x + 0.5, 64, 0.5, 0, 0);
            VoileHost.tick(1);
            // Guards against a landing in an unloaded chunk leaving the player at the bottom of
            // the world.
            assertTrue(player.m_20186_() > level.m_141937_(), "posé sur le sol, pas au fond du monde");
            // Horizontal distance from the tear's centre, ignoring height; for example offsets of
            // 120 and 50 give 130.
            double away = Math.hypot(player.m_20185_() - x - 0.5, player.m_20189_() - 0.5);
            // The strict bounds 39 and 201 accept the 40 to 200 range with a little slack for the
            // half-block centring.
            assertTrue(away > 39 && away < 201, "dispersé de 40 à 200 blocs");
        }
    }
}
