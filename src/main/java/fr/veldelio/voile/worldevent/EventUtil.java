package fr.veldelio.voile.worldevent;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Leveling;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Aides partagees par les gestionnaires d'evenements : planification des
 * taches differees, recompense, recherche de surface et generation de la
 * malle de butin.
 * */
public final class EventUtil {

    /**
     * Key of the deferred-task list inside each event's state.
     */
    private static final String PENDING = "Pending";

    private EventUtil() {
    }

    /* ----------------------- planification differee
     * ------------------------ */

    /**
     * Planifie un evenement unitaire ({@code delay} ticks restants).
     */
    public static void schedule(ActiveEvent a, BlockPos pos, int delay, int kind) {
        // The list is stored back after the add so the new entry is kept whether or not the read
        // returned the stored list.
        ListTag list = a.state().m_128437_(PENDING, 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128405_("X", pos.m_123341_());
        entry.m_128405_("Y", pos.m_123342_());
        entry.m_128405_("Z", pos.m_123343_());
        entry.m_128405_("T", delay);
        entry.m_128405_("K", kind);
        list.add(entry);
        a.state().m_128365_(PENDING, list);
    }

    /** Avance la file differee et retire les evenements dus (a executer). */
    public static List<CompoundTag> due(ActiveEvent a) {
        // Call once per tick, as each call lowers T by one. A delay of 3 is returned on the third
        // call; a delay of 0 or 1 on the next call.
        ListTag list = a.state().m_128437_(PENDING, 10);
        List<CompoundTag> ready = new ArrayList<>();
        ListTag kept = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int left = entry.m_128451_("T") - 1;
            if (left <= 0)
                ready.add(entry);
            else {
                entry.m_128405_("T", left);
                kept.add(entry);
            }
        }
        // Due entries are dropped from the state, so each is returned only once.
        a.state().m_128365_(PENDING, kept);
        return ready;
    }

    public static BlockPos posOf(CompoundTag entry) {
        return new BlockPos(entry.m_128451_("X"), entry.m_128451_("Y"), entry.m_128451_("Z"));
    }

    public static int kindOf(CompoundTag entry) {
        return entry.m_128451_("K");
    }

    /* ----------------------- horloge ---------------------------------- */

    /**
     * Met l'horloge a minuit, {@code daysAhead} jours apres le jour en cours : le compte des
     * jours est garde.
     */
    public static void midnight(ServerLevel level, long daysAhead) {
        level.m_8615_((level.m_46468_() / 24000L + daysAhead) * 24000L + 18000L);
    }

    /* ----------------------- positions et surface ---------------------- */

    /**
     * Point aleatoire a terre autour d'un centre, entre deux rayons.
     */
    public static BlockPos groundNear(ServerLevel level, BlockPos centre, int min, int max, Random rnd) {
        // The distance spans [min, min + max(1, max - min)), so when max is not above min the ring
        // is one block wide. Offsets are truncated toward zero.
        double angle = rnd.nextDouble() * Math.PI * 2D;
        double dist = min + rnd.nextDouble() * Math.max(1, max - min);
        int x = centre.m_123341_() + (int) (Math.cos(angle) * dist);
        int z = centre.m_123343_() + (int) (Math.sin(angle) * dist);
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            new BlockPos(x, 0, z));
    }

    public static BlockPos ground(ServerLevel level, BlockPos pos) {
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos);
    }

    /* ----------------------- butin et recompenses --------------------- */

    /**
     * Materialise une malle de fragments. {@code richness} dose le butin (1 = modeste,
     * 3 et plus = avec une cle). */
    public static void lootChest(ServerLevel level, BlockPos pos, int richness, Random rnd) {
        // richness must be at least 1, since it scales the random bounds. Richness 1 gives 3-6
        // fragments and 2-4 and 3-6 of the two items. Richness 2 adds two slots, and 3 or more
        // adds one key in the last slot.
        level.m_46597_(pos, Blocks.f_50087_.m_49966_());
        if (level.m_7702_(pos) instanceof ChestBlockEntity malle) {
            malle.m_6211_();
            int slot = 0;
            malle
                .m_6836_(slot++, new ItemStack(VoileItems.FRAGMENT.get(), 3 + rnd.nextInt(4 * richness)));
            malle.m_6836_(slot++, new ItemStack(Items.f_42417_, 2 + rnd.nextInt(3 * richness)));
            malle.m_6836_(slot++, new ItemStack(Items.f_42612_, 3 + rnd.nextInt(4 * richness)));
            if (richness >= 2) {
                malle
                    .m_6836_(slot++, new ItemStack(VoileItems.ECLAT.get(), 1 + rnd.nextInt(richness)));
                malle.m_6836_(slot++, new ItemStack(Items.f_42415_, 1 + rnd.nextInt(richness)));
            }
            if (richness >= 3)
                malle.m_6836_(slot, new ItemStack(VoileItems.CLE.get(), 1));
            malle.m_6596_();
        }
    }

    /**
     * Credite le joueur en fragments.
     */
    public static void fragments(ServerPlayer player, int amount) {
        // Unlike reward, no message is shown. A player without progress data gets nothing.
        VoileCapabilities.progressOf(player).ifPresent(p -> {
            // ajout puis synchro client
            p.addFragments(amount);
            VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
        });
    }

    /** Recompense le joueur : fragments et xp de carrure lui reviennent. */
    public static void reward(ServerPlayer player, int fragments, int xp) {
        // fragments : via le socle de progression
        VoileCapabilities.progressOf(player).ifPresent(p -> {
            p.addFragments(fragments);
            VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
        });
        // xp de carrure
        if (xp > 0)
            Leveling.grant(player, xp);
        // The message is sent even when the player has no progress data or xp is zero.
        player.m_5661_(Component
            .m_237110_("voile.event.reward", fragments, xp)
            .m_130940_(ChatFormatting.GOLD), true);
    }

    /** Progression du joueur, pour les evenements qui agissent sur elle. */
    public static IVoileProgress progress(ServerPlayer player) {
        // Returns null when the player has no progress data, so callers must check.
        return VoileCapabilities.progressOf(player).orElse(null);
    }

    /**
     * Message au joueur dans la barre d'action.
     */
    public static void say(ServerPlayer player, String key, ChatFormatting style, Object... args) {
        player.m_5661_(Component.m_237110_(key, args).m_130940_(style), true);
    }
}
