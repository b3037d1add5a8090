// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A merchant's list of offers. */
public class MerchantOffers extends ArrayList<MerchantOffer>
{
}
