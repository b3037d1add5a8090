/*
 * Keeps one wandering trader at each stall a TowerSite gives for a bastion, and gives each its
 * shop. ensure checks every stall for a trader nearby and calls spawn only where none is found, so
 * calling it again adds no duplicates. spawn sets up the trader, adds it to the level, then
 * empties its offers and hands them to stock, which picks the list by stall index and adds a final
 * offer sized by tier. Every offer is built through the two sell helpers, which share the USES
 * limit.
 */
package fr.veldelio.voile.tower;

import fr.veldelio.voile.item.VoileItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.AABB;

/**
 * The bastion's traders — one wandering trader per stall, frozen in place,
 * invulnerable and persistent. Offers depend on the stall and scale with
 * the bastion's tier.
 */
public final class BastionMerchants {

    /**
     * Maximum uses for every offer, high enough that a stall never runs out in practice.
     */
    private static final int USES = 1_000_000;

    private BastionMerchants() {}

    /**
     * The translation key ends with the stall index, so stall 0 reads voile.bastion.merchant.0,
     * and the text is coloured gold.
     */
    public static Component name(int index) {
        return Component.m_237115_("voile.bastion.merchant." + index)
                .m_130940_(ChatFormatting.GOLD);
    }

    /** Spawn any merchants missing around this bastion (idempotent). */
    public static void ensure(ServerLevel level, TowerSite site, BlockPos base) {
        BlockPos[] stalls = site.stalls(base);
        for (int i = 0; i < stalls.length; i++) {
            BlockPos stall = stalls[i];
            // The stall's block box is widened by 1.2, so a trader standing near the stall also
            // counts as present.
            AABB spot = new AABB(stall).m_82400_(1.2);
            List<WanderingTrader> here =
                    level.m_45976_(WanderingTrader.class, spot);
            // Any wandering trader in the box counts, whatever spawned it, and a stall with one is
            // left alone.
            if (here.isEmpty()) {
                // The loop index is the stall's place in the array, so the order of site.stalls
                // decides which stock each stall gets.
                spawn(level, stall, i, site.tier());
            }
        }
    }

    private static void spawn(ServerLevel level, BlockPos stall, int index,
                              int tier) {
        WanderingTrader trader = EntityType.f_20494_.m_20615_(level);
        // If creation fails the stall stays empty, and the next ensure call tries again.
        if (trader == null) return;
        // Placed at the centre of the stall block, facing yaw 180.
        trader.m_7678_(stall.m_123341_() + 0.5, stall.m_123342_(), stall.m_123343_() + 0.5,
                180.0F, 0.0F);
        trader.m_21557_(true);
        trader.m_20331_(true);
        trader.m_20225_(true);
        trader.m_21530_();
        trader.m_6593_(name(index));
        trader.m_20340_(true);
        level.m_7967_(trader);
        MerchantOffers offers = trader.m_6616_();
        // Whatever offers the trader starts with are dropped, so only the stall's list remains.
        offers.clear();
        stock(offers, index, tier);
    }

    private static void stock(MerchantOffers offers, int index, int tier) {
        // Index 0 and 1 have their own lists, and any other index falls to default.
        switch (index) {
            case 0 -> {
                offers.add(sell(frag(8), VoileItems.FIOLE.get(), 4));
                offers.add(sell(frag(8), VoileItems.BAUME.get(), 4));
                offers.add(sell(frag(6), VoileItems.SEL.get(), 3));
                offers.add(sell(frag(12), VoileItems.ARGILE.get(), 6));
                offers.add(sell(frag(10), VoileItems.ETOILE.get(), 16));
                offers.add(sell(frag(4), Items.f_42612_, 8));
                offers.add(sell(frag(24), VoileItems.CLE.get(), 1));
                offers.add(sell(frag(16), VoileItems.CONVOCATION.get(), 1));
            }
            case 1 -> {
                offers.add(sell(frag(24), VoileItems.PIERRE.get(), 2));
                offers.add(sell(frag(32), eclat(2), VoileItems.DOIGT.get(), 1));
                offers.add(sell(frag(48), eclat(3), VoileItems.CATALYSEUR.get(), 1));
                offers.add(sell(frag(20), eclat(1), VoileItems.ESSENCE.get(), 1));
                offers.add(sell(frag(32), Items.f_42419_, 2));
                offers.add(sell(frag(12), Items.f_42415_, 8));
                offers.add(sell(eclat(6), VoileItems.LANTERNE.get(), 1));
                offers.add(sell(eclat(6), VoileItems.DIAPASON.get(), 1));
            }
            default -> {
                offers.add(sell(eclat(4), VoileItems.GRAINE.get(), 1));
                offers.add(sell(eclat(8), VoileItems.MEMOIRE.get(), 1));
                offers.add(sell(eclat(3), VoileItems.GRIMOIRE.get(), 2));
                offers.add(sell(eclat(5), VoileItems.ENCENS.get(), 1));
                offers.add(sell(eclat(2), VoileItems.SCEAU.get(), 1));
                offers.add(sell(eclat(6), VoileItems.PLUME.get(), 1));
                offers.add(sell(frag(8), VoileItems.CARNET.get(), 1));
            }
        }
        // Every merchant also sells this offer, scaled with the bastion's tier.
        offers.add(sell(eclat(2 * tier), VoileItems.ECLAT.get(), tier));
    }

    private static ItemStack frag(int count) {
        return new ItemStack(VoileItems.FRAGMENT.get(), count);
    }

    /**
     * These stacks are ASCENSION items, even though the method is called eclat; at tier 3 the
     * closing offer costs eclat(6) for three ECLAT.
     */
    private static ItemStack eclat(int count) {
        return new ItemStack(VoileItems.ASCENSION.get(), count);
    }

    private static MerchantOffer sell(ItemStack cost, Item result, int count) {
        // Zero experience and a 0.0 price multiplier, so neither the trader nor the price changes
        // with use.
        return new MerchantOffer(cost, new ItemStack(result, count), USES, 0, 0.0F);
    }

    private static MerchantOffer sell(ItemStack costA, ItemStack costB,
                                      Item result, int count) {
        // Both costs must be handed over in the same trade.
        return new MerchantOffer(costA, costB, new ItemStack(result, count),
                USES, 0, 0.0F);
    }
}
