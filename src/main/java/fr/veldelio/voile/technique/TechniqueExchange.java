package fr.veldelio.voile.technique;

import fr.veldelio.voile.item.VoileItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Short-lived exchange grants, one per player, consumed on use. A grant made through
 * {@link #grantAgainstCatalyst} also requires a catalyst, which is taken from the player's
 * inventory when the grant is consumed.
 *
 * <p>Grants are keyed by the player's UUID and cleared when the server stops.</p>
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class TechniqueExchange {

    /** How long a grant stays valid, in ticks. */
    private static final long WINDOW = 2400L;

    /** A live grant; {@code needsCatalyst} is fixed when the grant is made. */
    private record Grant(long until, boolean needsCatalyst) {}

    /**
     * One grant per player UUID. A new grant replaces any earlier one, including its catalyst flag
     * and its expiry.
     */
    private static final Map<UUID, Grant> GRANTED = new HashMap<>();

    private TechniqueExchange() {}

    public static void grant(ServerPlayer player) {
        // The grant is valid up to and including the until tick. Made at 1000, until is 3400:
        // consuming at 3400 succeeds, at 3401 it fails.
        GRANTED.put(player.m_20148_(), new Grant(player.m_9236_().m_46467_() + WINDOW, false));
    }

    /** Grant whose consumption takes a catalyst from the player's inventory. */
    public static void grantAgainstCatalyst(ServerPlayer player) {
        GRANTED.put(player.m_20148_(), new Grant(player.m_9236_().m_46467_() + WINDOW, true));
    }

    /**
     * Consumes the grant, removing it in every case. Returns {@code false} if there was no valid
     * grant, or if the grant required a catalyst and none was found. Creative players need no catalyst.
     */
    public static boolean consume(ServerPlayer player) {
        // The grant is removed before any check. An expired grant, or one that finds no catalyst,
        // is still used up and cannot be retried.
        Grant grant = GRANTED.remove(player.m_20148_());
        if (grant == null || player.m_9236_().m_46467_() > grant.until()) return false;
        // Creative players skip the catalyst entirely. Their grant always succeeds while it is
        // unexpired.
        if (grant.needsCatalyst() && !player.m_7500_()) {
            return takeCatalyst(player);
        }
        return true;
    }

    /** Removes one catalyst from the player's inventory (first one found). */
    private static boolean takeCatalyst(ServerPlayer player) {
        Item catalyst = VoileItems.CATALYSEUR.get();
        Inventory inventory = player.m_150109_();
        // Slots are scanned in index order. Only the first matching stack loses exactly one item;
        // the other stacks are left alone.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(catalyst)) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    /** True if the player holds a valid grant (without consuming it). */
    public static boolean has(ServerPlayer player) {
        Grant grant = GRANTED.get(player.m_20148_());
        if (grant == null) return false;
        // Same inclusive boundary as consume. An expired grant is pruned here, so a later consume
        // also sees no grant.
        if (player.m_9236_().m_46467_() > grant.until()) {
            GRANTED.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        GRANTED.clear();
    }

    /** Clears all grants. */
    public static void clear() {
        GRANTED.clear();
    }
}
