/*
 * Checks the mod's items on a joined player. It covers the creative tab against the registry, the
 * vial refilling energy, and cursed weapons that gain rank through sneak-use or the forge stone.
 * It also covers the forge-noire skill pushing a weapon to rank 6 and the heritage skill keeping
 * cursed weapons through death. The hold helper puts a fresh stack in the main hand and returns
 * it. Tests then read count, rank and name straight from that reference after each use.
 */
package fr.veldelio.voile.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.skill.Skills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Objets (job 20) : onglet créatif, clic droit des outils, armes maudites (rang, dégâts, héritage). */
class ItemTest {

    /**
     * The returned reference is the stack placed in hand, so later reads of its count, rank and
     * name show what each use changed.
     */
    private static ItemStack hold(ServerPlayer p, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    @Test
    void theCreativeTabListsEveryItemOfTheMod() {
        VoileHost.join("Objet0");
        Set<Item> registered = new HashSet<>();
        Set<VoileToolItem.Kind> kinds = EnumSet.noneOf(VoileToolItem.Kind.class);
        int eggs = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            // Only items registered under the "voile" namespace are collected.
            if (!ForgeRegistries.ITEMS.getKey(item).m_135827_().equals("voile")) continue;
            registered.add(item);
            // Kinds go into a set, so two tools sharing a kind count once.
            if (item instanceof VoileToolItem tool) kinds.add(tool.kind());
            if (item instanceof ForgeSpawnEggItem) eggs++;
        }
        // 27 distinct tool kinds and 30 spawn eggs are expected among the mod's items.
        assertEquals(27, kinds.size());
        assertEquals(30, eggs);

        Set<Item> listed = new HashSet<>();
        for (ItemStack stack : VoileItems.TAB.get().m_260957_()) listed.add(stack.m_41720_());
        // Tout objet enregistré figure dans l'onglet (plus le livre-guide, un objet du jeu).
        assertTrue(listed.containsAll(registered), () -> {
            Set<Item> missing = new HashSet<>(registered);
            missing.removeAll(listed);
            return "absent de l'onglet : " + missing;
        });
    }

    @Test
    void aVialRefillsEnergyAndIsSpentOnlyInSurvival() {
        ServerPlayer p = VoileHost.join("Objet1");
        ICursedEnergy energy = VoileCapabilities.of(p).orElseThrow();
        ItemStack fiole = hold(p, VoileItems.FIOLE.get(), 3);

        // Energy 10 → 60 shows one vial restores 50, and the stack goes from 3 to 2.
        energy.setEnergy(10);
        p.useItem(InteractionHand.MAIN_HAND);
        assertEquals(60f, energy.getEnergy(), 0.01f);
        assertEquals(2, fiole.m_41613_());

        // Pleine : refusée, rien n'est pris.
        energy.setEnergy(energy.getMaxEnergy());
        // At full energy the use is refused: the count stays 2 and the "full" message is sent.
        p.useItem(InteractionHand.MAIN_HAND);
        assertEquals(2, fiole.m_41613_());
        assertTrue(VoileHost.told(p, "voile.item.fiole.full"));

        // En créatif, l'effet sans la dépense.
        p.creative = true;
        // From 0 a creative use gives 50 again without consuming a vial; creative is turned off
        // right after, so the rest runs in survival.
        energy.setEnergy(0);
        p.useItem(InteractionHand.MAIN_HAND);
        p.creative = false;
        assertEquals(50f, energy.getEnergy(), 0.01f);
        assertEquals(2, fiole.m_41613_());
    }

    @Test
    void aCursedWeaponRanksUpWhenSneakingAndHitsHarder() {
        ServerPlayer p = VoileHost.join("Objet2");
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        // Level 5 with 1000 fragments: enough to pay for a rank but below the level it needs.
        ItemStack lame = hold(p, VoileItems.TOOLS.get(CursedTool.NANAMI).get(), 1);
        prog.setLevel(5);
        prog.setFragments(1000);

        // Sans s'accroupir : rien.
        p.useItem(InteractionHand.MAIN_HAND);
        // A plain use without sneaking leaves rank 0.
        assertEquals(0, CursedToolRank.of(lame));
        p.m_20260_(true);
        p.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0, CursedToolRank.of(lame));
        // Sneaking at level 5 is refused, and the message names the required level, 10.
        assertTrue(VoileHost.told(p, "voile.tool.rank_level 10"));

        // At level 10 the same sneak-use succeeds and takes the weapon to rank 1.
        prog.setLevel(10);
        p.useItem(InteractionHand.MAIN_HAND);
        p.m_20260_(false);
        assertEquals(1, CursedToolRank.of(lame));
        // 1000 → 850: rank 1 costs 150 fragments.
        assertEquals(850, prog.getFragments());
        // The rank is shown as a roman numeral at the end of the item name.
        assertTrue(lame.m_41786_().getString().endsWith(" I"));
        // Le rang ajoute +1 d'attaque en main principale, rien ailleurs.
        double bonus = 0;
        // Adds up every attack-damage modifier the item gives in the main hand.
        for (AttributeModifier m : lame.m_41720_().getAttributeModifiers(EquipmentSlot.MAINHAND, lame)
                .get(Attributes.f_22281_)) {
            bonus += m.m_22218_();
        }
        // Base damage() − 1 plus 1 for rank 1; with a damage() of 7, for instance, the sum must be
        // 7.0.
        assertEquals(CursedTool.NANAMI.damage() - 1 + 1.0, bonus, 1e-6);
        // The off hand gets no modifiers at all.
        assertTrue(lame.m_41720_().getAttributeModifiers(EquipmentSlot.OFFHAND, lame).isEmpty());
    }

    /** La pierre de forge, l'arme en main secondaire, refuse un rang hors niveau en disant le niveau requis. */
    @Test
    void theForgeStoneNamesTheLevelItsRankNeeds() {
        ServerPlayer p = VoileHost.join("Objet5");
        VoileCapabilities.progressOf(p).orElseThrow().setLevel(5);
        // The weapon sits in the off hand and the stone in the main hand; at level 5 the stone is
        // refused with the same level 10 as the sneak-use path.
        p.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(VoileItems.TOOLS.get(CursedTool.NANAMI).get()));
        hold(p, VoileItems.PIERRE.get(), 1);
        p.useItem(InteractionHand.MAIN_HAND);
        assertTrue(VoileHost.told(p, "voile.tool.rank_level 10"));
    }

    @Test
    void forgeNoireTakesACursedWeaponToRankSix() {
        ServerPlayer p = VoileHost.join("Objet4");
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        // MAUDIT_FORGE rank 1, level 60 and 10000 fragments, so only the skill decides whether
        // rank 6 is allowed.
        prog.setSkillRank(Skills.MAUDIT_FORGE, 1);
        prog.setLevel(60);
        prog.setFragments(10000);
        ItemStack lame = hold(p, VoileItems.TOOLS.get(CursedTool.NANAMI).get(), 1);
        // Starts from rank 5, so one sneak-use should reach rank 6, shown as " VI".
        CursedToolRank.set(lame, 5);

        p.m_20260_(true);
        p.useItem(InteractionHand.MAIN_HAND);
        p.m_20260_(false);
        assertEquals(6, CursedToolRank.of(lame));
        assertTrue(lame.m_41786_().getString().endsWith(" VI"));
    }

    @Test
    void anHeirKeepsCursedWeaponsThroughDeath() {
        ServerPlayer p = VoileHost.join("Objet3");
        // MAUDIT_HERITAGE rank 1 turns on the keeping of cursed weapons at death.
        VoileCapabilities.progressOf(p).orElseThrow().setSkillRank(Skills.MAUDIT_HERITAGE, 1);
        ItemStack lame = hold(p, VoileItems.TOOLS.get(CursedTool.SSK).get(), 1);
        CursedToolRank.set(lame, 2);
        // Five fragments go in the inventory to show that ordinary items are still dropped.
        p.m_150109_().m_36054_(new ItemStack(VoileItems.FRAGMENT.get(), 5));

        p.m_6469_(p.m_269291_().m_269425_(), 10000f);
        // The message reports one cursed weapon kept.
        assertTrue(VoileHost.told(p, "voile.skill.maudit.heritage.kept 1"));
        // The respawned player is a new object, so the inventory is read from back, not p.
        ServerPlayer back = VoileHost.SERVER.m_6846_().respawn(p, false);
        boolean kept = false;
        boolean fragments = false;
        for (int i = 0; i < back.m_150109_().m_6643_(); i++) {
            ItemStack s = back.m_150109_().m_8020_(i);
            // A kept weapon must still carry rank 2, not come back as a fresh item.
            kept |= s.m_41720_() instanceof CursedToolItem && CursedToolRank.of(s) == 2;
            fragments |= s.m_150930_(VoileItems.FRAGMENT.get());
        }
        assertTrue(kept);
        // Le reste tombe, comme d'habitude.
        assertFalse(fragments);
    }
}
