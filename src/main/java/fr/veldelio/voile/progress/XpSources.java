/*
 * Awards experience through Leveling.grant for several gameplay sources, each with its own
 * formula: fixed or scaled amounts for flashes, oaths, forging, elite bounties and depth records,
 * a per-block table for broken blocks, a one-time bonus for each newly recorded kill type, and
 * timed bonuses for streaks and peril. Streak and peril timing live in static maps keyed by player
 * UUID and are compared against the game time read from the player's level. forget drops one
 * player's entries and clear drops everyone's. Block breaks arrive through the Forge event bus,
 * while the other methods are called directly.
 */
package fr.veldelio.voile.progress;

import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "voile")
public final class XpSources {
    private static final int BLACK_FLASH    = 25;
    private static final int FIRST_KILL     = 120;
    private static final int PER_RING       = 60;
    private static final int OATH           = 500;
    private static final int FORGE          = 200;
    private static final long CHAIN_WINDOW  = 100L;   //~5s
    private static final int CHAIN_STEP     = 5;
    private static final long PERIL_LOCK    = 100L;

    /**
     * Holds the streak count per player, with STREAK_TIME holding the time of that player's latest
     * hit. streak writes both maps together, so they stay in step.
     */
    private static final Map<UUID, Integer> STREAK = new HashMap<>();
    private static final Map<UUID, Long> STREAK_TIME = new HashMap<>();
    /**
     * Holds the time of the last accepted peril award. A rejected call leaves it untouched, so the
     * lockout counts from the last award, not from the last attempt.
     */
    private static final Map<UUID, Long> PERIL_TIME = new HashMap<>();

    private XpSources() {}

    /**
     * Scales by chain length with a floor of one, so chain 3 gives 75 and a chain of 0 or less
     * still gives 25.
     */
    public static void blackFlash(ServerPlayer p, int chainLength) {
        Leveling.grant(p, BLACK_FLASH * Math.max(1, chainLength));
    }

    public static void firstKill(ServerPlayer p, IVoileProgress pg, Entity victim) {
        ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        String id = rl == null ? null : rl.toString();
        // XP and feedback follow only when the kill type has a registry key and recordFirstKill
        // returns true.
        if (id == null || !pg.recordFirstKill(id)) return;
        Leveling.grant(p, FIRST_KILL);
        p.m_5661_(Component.m_237110_("voile.xp.bestiaire",
                        victim.m_6095_().m_20676_())
                .m_130940_(ChatFormatting.GOLD), true);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.35f, 1.7f);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        // Only server-side players qualify, and players for whom m_7500_ is true earn nothing.
        if (!(e.getPlayer() instanceof ServerPlayer p) || p.m_7500_()) return;
        Block b = e.getState().m_60734_();
        int xp = 0;
        if (b == VoileBlocks.VEINE_MAUDITE.get()) xp = 12;
        else if (b == VoileBlocks.CRISTAL_ENERGIE.get()) xp = 8;
        else if (b == VoileBlocks.ALLIAGE_DE_VOILE.get()) xp = 6;
        else if (b == VoileBlocks.GOUDRON_CUIT.get()
                || b == VoileBlocks.CENDRE.get()) xp = 3;
        // Blocks that are not in the table leave xp at 0, so nothing is granted.
        if (xp > 0) Leveling.grant(p, xp);
    }

    public static void streak(ServerPlayer p) {
        UUID id = p.m_20148_();
        long now = p.m_9236_().m_46467_();
        long last = STREAK_TIME.getOrDefault(id, Long.MIN_VALUE);
        // A gap longer than CHAIN_WINDOW restarts the count, but a gap of exactly 100 ticks still
        // continues it.
        int s = (now - last > CHAIN_WINDOW) ? 0 : STREAK.getOrDefault(id, 0);
        s++;
        STREAK.put(id, s);
        STREAK_TIME.put(id, now);
        // Only every fifth hit pays out, and the amount grows with the square of the tier: hit 5
        // gives 40, hit 10 gives 160 and hit 15 gives 360.
        if (s % CHAIN_STEP != 0) return;
        int tier = s / CHAIN_STEP;
        Leveling.grant(p, 40 * tier * tier);
        p.m_5661_(Component.m_237110_("voile.xp.enchainement", s)
                .m_130940_(ChatFormatting.AQUA), true);
        // The pitch is 1.0 at tier 1, rises 0.2 per tier, and stays at 2.0 from tier 6 on.
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.6f, 0.8f + 0.2f * Math.min(6, tier));
    }

    public static void depth(ServerPlayer p, IVoileProgress pg, int ring) {
        int before = pg.getDeepestRing();
        // Only a new deepest ring pays, and skipped rings are paid together, so going from ring 2
        // to ring 5 grants 180.
        if (ring <= before) return;
        pg.setDeepestRing(ring);
        Leveling.grant(p, PER_RING * (ring - before));
        p.m_5661_(Component.m_237110_("voile.xp.profondeur", ring)
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    public static void eliteBounty(ServerPlayer p, float renfort) {
        // A negative renfort is clamped to 0, which gives the base 90, while a renfort of 0.4
        // gives 180.
        Leveling.grant(p, Math.round(90f * (1f + 2.5f * Math.max(0f, renfort))));
    }

    public static void peril(ServerPlayer p, float renfort) {
        UUID id = p.m_20148_();
        long now = p.m_9236_().m_46467_();
        // no previous entry means no cooldown (avoids overflow of now - Long.MIN_VALUE)
        Long last = PERIL_TIME.get(id);
        // A call that comes within 100 ticks of the last award returns early.
        if (last != null && now - last < PERIL_LOCK) return;
        PERIL_TIME.put(id, now);
        // Uses the same clamping as eliteBounty, so a renfort of 0.5 gives 280.
        Leveling.grant(p, Math.round(140f * (1f + 2f * Math.max(0f, renfort))));
        p.m_5661_(Component.m_237115_("voile.xp.peril")
                .m_130940_(ChatFormatting.RED), true);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_276532_,
                SoundSource.PLAYERS, 0.5f, 0.7f);
    }

    public static void oath(ServerPlayer p) { Leveling.grant(p, OATH); }

    public static void forge(ServerPlayer p, int rank) {
        // A rank below 1 still pays the base 200.
        Leveling.grant(p, FORGE * Math.max(1, rank));
    }

    /**
     * Drops one player's timing state, so their next streak starts from zero and peril has no
     * lockout.
     */
    public static void forget(ServerPlayer p) {
        STREAK.remove(p.m_20148_());
        STREAK_TIME.remove(p.m_20148_());
        PERIL_TIME.remove(p.m_20148_());
    }

    public static void clear() {
        STREAK.clear();
        STREAK_TIME.clear();
        PERIL_TIME.clear();
    }

    /**
     * Reads the current streak without changing it and applies the same expiry as streak, so a
     * lapsed chain reports 0.
     */
    public static int streakOf(ServerPlayer p) {
        long last = STREAK_TIME.getOrDefault(p.m_20148_(), Long.MIN_VALUE);
        return (p.m_9236_().m_46467_() - last > CHAIN_WINDOW)
                ? 0 : STREAK.getOrDefault(p.m_20148_(), 0);
    }

    public static int bestiary(IVoileProgress pg) {
        // A missing progress object counts as an empty bestiary.
        return pg == null ? 0 : pg.getFirstKills().size();
    }

    public static IVoileProgress progressOf(ServerPlayer p) {
        // Returns null when the player has no progress capability.
        return VoileCapabilities.progressOf(p).orElse(null);
    }
}
