/*
 * Exercises the mod's functional blocks on the shared test host: each test joins its own named
 * player, places a block at a fixed x far from spawn, right-clicks it with a stack put in the
 * hand, then checks stack counts, the messages recorded by VoileHost.told, the awards and the
 * block entity read back from the level. The static hook must run before any test, because every
 * placement and teleport lands in chunks that have to be open. Each test uses its own z (0, 10,
 * 20, 30, 40) so that no two tests share a block.
 */
package fr.veldelio.voile.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.block.entity.AutelBlock;
import fr.veldelio.voile.block.entity.EtabliBlock;
import fr.veldelio.voile.block.entity.PilierBlock;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.item.VoileItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Blocs fonctionnels (job 19) : clic droit du joueur, effets des âmes, minerais à XP. */
class BlockTest {

    /** Le Voile repousse le joueur des tronçons fermés : on ouvre ceux du test. */
    @BeforeAll
    static void openChunks() {
        // Unlocks chunk columns z 0 to 3 at chunk x X >> 4 = 4000, which covers block z 0 to 63
        // and so every z the tests use, up to 42.
        for (int cz = 0; cz <= 3; cz++) {
            VoileData.get(VoileHost.SERVER).unlock(new ChunkPos(X >> 4, cz));
        }
    }

    /**
     * 64000 >> 4 = 4000, and every x used here (X, X + 2, X + 3, X + 6) stays within blocks 64000
     * to 64015 of that one chunk column.
     */
    private static final int X = 64000;

    /**
     * Returns the very stack that was put in the main hand, so a test can read its count after a
     * click to see how many items the block consumed.
     */
    private static ItemStack hold(ServerPlayer p, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /**
     * One right-click with the main hand on the block at pos; what is held decides the block's
     * reaction.
     */
    private static void click(ServerPlayer p, BlockPos pos) {
        p.useItemOn(pos, InteractionHand.MAIN_HAND);
    }

    /**
     * Sets the block's default state straight into the level and returns pos, so a call can be
     * nested inside click or destroyBlock.
     */
    private static BlockPos place(ServerLevel level, BlockPos pos, Block block) {
        level.m_46597_(pos, block.m_49966_());
        return pos;
    }

    @Test
    void brasierTakesSaltUpToFourDosesAndWarmsPlayersNearby() {
        ServerPlayer p = VoileHost.join("Bloc1");
        ServerLevel level = p.m_284548_();
        BlockPos brasier = place(level, new BlockPos(X, 65, 0), VoileBlocks.BRASIER.get());
        // Puts the player 2.5 blocks from the brazier, close enough to count as nearby for its
        // warming.
        p.m_8999_(level, X + 2.5, 65, 0.5, 0, 0);
        ItemStack sel = hold(p, VoileItems.SEL.get(), 5);

        click(p, brasier);
        // One dose taken from the stack of 5, and the message reports 10 for that single dose.
        assertEquals(4, sel.m_41613_());
        assertTrue(VoileHost.told(p, "voile.brasier.nourri 10"));

        // Allumé, il rend 2 % de la réserve d'énergie par seconde aux joueurs proches.
        ICursedEnergy energy = VoileCapabilities.of(p).orElseThrow();
        // The regen lock of 1000 ticks freezes natural regeneration, so the whole gain over 20
        // ticks comes from the brazier; with a maximum of 80 the expected energy is 10 + 1.6 =
        // 11.6.
        energy.setEnergy(10);
        energy.setRegenLock(1000);
        VoileHost.tick(20);
        assertEquals(10 + energy.getMaxEnergy() * 0.02f, energy.getEnergy(), 0.01f);

        // Trois doses de plus le remplissent ; la cinquième est refusée sans prendre de Sel.
        click(p, brasier);
        // Three more doses take the stack from 4 to 1 and bring the reported total to 40, that is
        // four doses of 10.
        click(p, brasier);
        click(p, brasier);
        assertEquals(1, sel.m_41613_());
        click(p, brasier);
        assertEquals(1, sel.m_41613_());
        assertTrue(VoileHost.told(p, "voile.brasier.plein 40"));
    }

    @Test
    void autelFoldsOneEssenceAndOpensItToABareHand() {
        ServerPlayer p = VoileHost.join("Bloc2");
        ServerLevel level = p.m_284548_();
        BlockPos autel = place(level, new BlockPos(X, 65, 10), VoileBlocks.AUTEL.get());
        // The cast assumes the altar's block entity is an AutelBlock.Ame; its charge flag is read
        // directly after each click.
        AutelBlock.Ame ame = (AutelBlock.Ame) level.m_7702_(autel);
        ItemStack essence = hold(p, VoileItems.ESSENCE.get(), 2);

        click(p, autel);
        assertTrue(ame.charge());
        assertEquals(1, essence.m_41613_());
        // Déjà chargé : refusé, l'Essence reste.
        click(p, autel);
        assertEquals(1, essence.m_41613_());
        assertTrue(VoileHost.told(p, "voile.autel.deja_charge"));

        // Clicks from here on are bare-handed, which is what releases the folded Essence and
        // grants the "autel" award.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        click(p, autel);
        assertFalse(ame.charge());
        assertTrue(VoileHost.awarded(p, "autel"));
        // A second bare-handed click on the emptied altar only produces the "vide" message.
        click(p, autel);
        assertTrue(VoileHost.told(p, "voile.autel.vide"));
    }

    @Test
    void etabliKneadsEightFragmentsIntoClay() {
        ServerPlayer p = VoileHost.join("Bloc3");
        ServerLevel level = p.m_284548_();
        BlockPos etabli = place(level, new BlockPos(X, 65, 20), VoileBlocks.ETABLI.get());

        // Five fragments are refused without taking any; the message gives 3, the shortfall from
        // the eight a batch needs.
        ItemStack peu = hold(p, VoileItems.FRAGMENT.get(), 5);
        click(p, etabli);
        assertEquals(5, peu.m_41613_());
        assertTrue(VoileHost.told(p, "voile.etabli.trop_peu 3"));

        // Nine fragments make one batch of eight, leaving 1 in the stack, one dose on the bench
        // and a clay item in the inventory.
        ItemStack fragments = hold(p, VoileItems.FRAGMENT.get(), 9);
        click(p, etabli);
        assertEquals(1, fragments.m_41613_());
        assertEquals(1, ((EtabliBlock.Ame) level.m_7702_(etabli)).doses());
        assertTrue(hasItem(p, VoileItems.ARGILE.get()));
        assertTrue(VoileHost.awarded(p, "atelier"));
    }

    @Test
    void pillarsOnTheSameNoteAreJoinedByAThreadThatEmpowers() {
        ServerPlayer p = VoileHost.join("Bloc4");
        ServerLevel level = p.m_284548_();
        // The pillars stand 6 blocks apart on the same row; the first click reports the lone
        // pillar, the second joins them and sets b's note to 1.
        BlockPos a = place(level, new BlockPos(X, 65, 30), VoileBlocks.PILIER.get());
        BlockPos b = place(level, new BlockPos(X + 6, 65, 30), VoileBlocks.PILIER.get());
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        click(p, a);
        assertTrue(VoileHost.told(p, "voile.pilier.seul 2"));
        click(p, b);
        assertTrue(VoileHost.told(p, "voile.pilier.accorde 2 1"));
        assertTrue(VoileHost.awarded(p, "reseau"));
        assertEquals(1, ((PilierBlock.Ame) level.m_7702_(b)).note());

        // Debout sous le fil : vitesse et 3 % d'énergie à chaque passage.
        p.m_8999_(level, X + 3.5, 65, 30.5, 0, 0);
        ICursedEnergy energy = VoileCapabilities.of(p).orElseThrow();
        energy.setEnergy(10);
        energy.setRegenLock(1000);
        VoileHost.tick(20);
        assertTrue(p.m_21023_(MobEffects.f_19596_));
        assertEquals(10 + energy.getMaxEnergy() * 0.03f, energy.getEnergy(), 0.01f);
    }

    @Test
    void voileOresGiveXpToASurvivalBreaker() {
        ServerPlayer p = VoileHost.join("Bloc5");
        ServerLevel level = p.m_284548_();
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        prog.setXp(0);

        // Breaking in survival adds 12 XP for the vein, then 3 more for the ash (15), and the
        // ash's position must hold no block afterwards.
        p.destroyBlock(place(level, new BlockPos(X, 65, 40), VoileBlocks.VEINE_MAUDITE.get()));
        assertEquals(12, prog.getXp());
        p.destroyBlock(place(level, new BlockPos(X, 65, 41), VoileBlocks.CENDRE.get()));
        assertEquals(15, prog.getXp());
        assertTrue(level.m_8055_(new BlockPos(X, 65, 41)).m_60795_());
        // En créatif, rien.
        p.creative = true;
        p.destroyBlock(place(level, new BlockPos(X, 65, 42), VoileBlocks.VEINE_MAUDITE.get()));
        p.creative = false;
        assertEquals(15, prog.getXp());
    }

    /**
     * Scans every inventory slot for a stack of the given item; true on the first match.
     */
    private static boolean hasItem(ServerPlayer p, Item item) {
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            if (p.m_150109_().m_8020_(i).m_150930_(item)) return true;
        }
        return false;
    }
}
