/*
 * On a server player's death, when their progress has the cursed heritage skill, each dropped item
 * that is a CursedToolItem is taken out of the drop list and its stack is stored under the
 * player's UUID. On respawn the stored list is removed from the map and handed back to the
 * inventory, with a sound. Nothing is written to disk: the map lives only in memory and is emptied
 * when the server stops, so stacks awaiting a respawn at that moment are not returned.
 */
package fr.veldelio.voile.item;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.skill.Skills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Heritage maudit : a la mort, les armes maudites de l'heritier ne tombent pas — elles sont
 * rendues a la reapparition. Tenu en memoire ; vide a l'arret du serveur.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class CursedHeritage {

    /**
     * Uses put rather than merge, so a second death before respawning replaces any earlier list
     * for the same UUID.
     */
    private static final Map<UUID, List<ItemStack>> KEPT = new HashMap<>();

    private CursedHeritage() {
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A player with no progress capability maps to false and keeps nothing.
        boolean heritage = VoileCapabilities.progressOf(player).map(Skills::cursedHeritage).orElse(false);
        if (!heritage) {
            return;
        }
        List<ItemStack> saved = new ArrayList<>();
        // The explicit iterator lets matching drops be removed during the loop, which keeps those
        // items from also landing in the world.
        for (Iterator<ItemEntity> it = event.getDrops().iterator(); it.hasNext(); ) {
            ItemEntity drop = it.next();
            if (drop.m_32055_().m_41720_() instanceof CursedToolItem) {
                saved.add(drop.m_32055_().m_41777_());
                it.remove();
            }
        }
        // With no cursed weapons dropped, no map entry is made and no message is sent.
        if (saved.isEmpty()) {
            return;
        }
        KEPT.put(player.m_20148_(), saved);
        player.m_5661_(
                Component.m_237110_("voile.skill.maudit.heritage.kept", new Object[]{saved.size()})
                        .m_130940_(ChatFormatting.GOLD), false);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Removing rather than reading makes each saved list come back only once.
        List<ItemStack> saved = KEPT.remove(player.m_20148_());
        if (saved == null || saved.isEmpty()) {
            return;
        }
        for (ItemStack stack : saved) {
            // A stack the inventory refuses is dropped at the player instead, so nothing is lost
            // when the inventory is full.
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        KEPT.clear();
    }
}
