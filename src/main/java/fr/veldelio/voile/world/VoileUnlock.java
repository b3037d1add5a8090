package fr.veldelio.voile.world;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.contract.ContractBoard;
import fr.veldelio.voile.network.PacketVoileDelta;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.oath.Oaths;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.progress.XpSources;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;

import org.joml.Vector3f;

/** Opens a chunk: validates adjacency, tier and fragments, then broadcasts. */
public final class VoileUnlock {

    /**
     * ALREADY_OPEN is returned before any other check and never prints a message, even with full
     * feedback.
     */
    public enum Result { OK, ALREADY_OPEN, NOT_ADJACENT, LOCKED_TIER, TOO_POOR }

    /**
     * How loudly an attempt reports itself. {@code QUIET} skips the failure
     * messages and the chat broadcast of an opening.
     */
    public enum Feedback { FULL, QUIET }

    /** Default dust colour of the particle burst when a chunk opens. */
    private static final Vector3f VEIL = new Vector3f(0.29f, 0.06f, 0.33f);

    /** Per-player: earliest game-time the free "Veil Lord" unlock is ready. */
    private static final Map<UUID, Long> LORD_READY = new HashMap<>();
    /**
     * 12,000 ticks at 20 ticks a second. Nothing in this class saves the map; clear() empties it
     * for every player.
     */
    private static final long LORD_COOLDOWN = 12_000L; // 10 min / player

    /** Forgets every player's Veil Lord cooldown. */
    public static void clear() {
        LORD_READY.clear();
    }

    private VoileUnlock() {}

    /** Attempt to open {@code target}, with full feedback. */
    public static Result attempt(ServerPlayer player, ChunkPos target) {
        return attempt(player, target, Feedback.FULL);
    }

    /**
     * Attempt to open {@code target}.
     * @param feedback whether to announce in chat - {@link Feedback#QUIET} keeps it silent.
     */
    public static Result attempt(ServerPlayer player, ChunkPos target, Feedback feedback) {
        VoileData data = VoileData.get(player.f_8924_);
        // Every check runs before the fee is taken, so any refusal leaves the player's fragments
        // untouched.
        if (data.isUnlocked(target)) return Result.ALREADY_OPEN;
        if (!data.hasUnlockedNeighbour(target)) {
            if (feedback == Feedback.FULL) fail(player, "voile.unlock.not_adjacent");
            return Result.NOT_ADJACENT;
        }

        var opt = VoileCapabilities.progressOf(player);
        // A player without the progress capability gets TOO_POOR with no message.
        if (opt.isEmpty()) return Result.TOO_POOR;
        var progress = opt.get();
        int ring = data.ring(target);
        long now = player.m_9236_().m_46467_();

        boolean seal = data.isSealed(target);

        // A sealed chunk skips the ring, event and Veil Lord rules: only the seal's
        // own requirement and a discounted fee apply.
        if (seal) return breakSeal(player, data, progress, target, feedback);

        // The Resonance event's target opens for free.
        boolean resonance = target.equals(VoileRules.resonanceTarget());

        // The Veil Lord opens one chunk for free, then waits out a cooldown.
        boolean lordFree = !resonance && Skills.veilLord(progress)
                && now >= LORD_READY.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
        // Resonance wins over the Veil Lord: lordFree is false on the resonance target, so
        // claiming it never starts the cooldown. A player with no cooldown entry falls back to
        // Long.MIN_VALUE and is ready. Example: base cost 100, skill factor 0.8 and rule
        // multiplier 1.5 give round(120.0) = 120.
        int cost = (resonance || lordFree) ? 0
                : Math.round(data.cost(target) * Skills.veilCostFactor(progress)
                        * VoileRules.chunkCost());

        // Tier requirement.
        Component missing = VoileRings.missingRequirement(ring, progress, data.bosses());
        if (missing != null) {
            if (feedback == Feedback.FULL) {
                player.m_5661_(Component.m_237110_("voile.unlock.locked",
                        new Object[]{Component.m_237115_(VoileRings.nameKey(ring)), missing})
                        .m_130940_(ChatFormatting.RED), false);
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12018_, SoundSource.PLAYERS, 0.5f, 0.6f);
            }
            return Result.LOCKED_TIER;
        }

        // Fragment cost.
        if (!progress.spendFragments(cost)) {
            if (feedback == Feedback.FULL) {
                player.m_5661_(Component.m_237110_("voile.unlock.too_poor",
                        new Object[]{cost, progress.getFragments()}).m_130940_(ChatFormatting.RED), true);
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12018_, SoundSource.PLAYERS, 0.5f, 0.6f);
            }
            return Result.TOO_POOR;
        }

        // The cooldown starts only after the tier and fee checks pass, so a refused attempt keeps
        // the free unlock ready.
        if (lordFree) {
            LORD_READY.put(player.m_20148_(), now + LORD_COOLDOWN);
            player.m_5661_(Component.m_237115_("voile.skill.voile.seigneur.free")
                    .m_130940_(ChatFormatting.GOLD), true);
        } else if (resonance) {
            player.m_5661_(Component.m_237115_("voile.event.resonance_de_voile.claimed")
                    .m_130940_(ChatFormatting.AQUA), true);
        }
        // The chunk is recorded as open before the delta goes to every client, and all rewards
        // follow only after that.
        data.unlock(target);
        VoileNetwork.toAll(player.f_8924_, new PacketVoileDelta(target, true));
        // 25 XP per ring, with ring 0 counted as 1: ring 0 or 1 gives 25, ring 4 gives 100.
        Leveling.grant(player, 25 * Math.max(1, ring));
        XpSources.depth(player, progress, ring);
        VoileAdvancements.award(player, "dechirure");
        VoileAdvancements.tier(player, ring);
        // A free opening reports a cost of 0 in the broadcast.
        announce(player, target, ring, cost, feedback);
        ContractBoard.onChunk(player);

        Curiosites.onDechirure(player, progress, target, ring);
        Oaths.onChunkOpened(player);
        return Result.OK;
    }

    /**
     * Breaks a seal: checks the seal's requirement, charges a discounted fee,
     * then opens the chunk.
     */
    private static Result breakSeal(ServerPlayer player, VoileData data,
                                    IVoileProgress progress, ChunkPos target, Feedback feedback) {
        Component missing = VoileRings.sealRequirement(progress);
        if (missing != null) {
            if (feedback == Feedback.FULL) {
                player.m_5661_(Component.m_237110_("voile.unlock.locked",
                        new Object[]{Component.m_237115_("voile.zone.vestige"), missing})
                        .m_130940_(ChatFormatting.RED), false);
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12018_, SoundSource.PLAYERS, 0.5f, 0.6f);
            }
            return Result.LOCKED_TIER;
        }

        /* Skill and bonus discounts, capped at 60%. */
        float discount = Math.min(0.6f, Skills.sealDiscount(progress)
                + Bonuses.sealDiscount(progress));
        // Example: base cost 200 with discounts 0.25 and 0.5 is capped at 0.6, so round(200 * 0.4)
        // = 80.
        int cost = Math.round(data.cost(target) * (1f - discount));
        if (!progress.spendFragments(cost)) {
            if (feedback == Feedback.FULL) {
                player.m_5661_(Component.m_237110_("voile.unlock.too_poor",
                        new Object[]{cost, progress.getFragments()}).m_130940_(ChatFormatting.RED), true);
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12018_, SoundSource.PLAYERS, 0.5f, 0.6f);
            }
            return Result.TOO_POOR;
        }

        // Example: a tier 2 seal grants 6000 XP. A seal opening skips ring XP, depth XP, tier
        // advancements, contracts and curiosity hooks; only the oath hook runs.
        int tier = data.sealTier(target);
        data.unlock(target);
        VoileNetwork.toAll(player.f_8924_, new PacketVoileDelta(target, true));

        /* XP scales with the seal's tier. */
        Leveling.grant(player, 3000 * tier);
        VoileAdvancements.award(player, "vestige");

        /* Particles and sounds only; the seal has its own broadcast below. */
        announce(player, target, data.ring(target), cost, Feedback.QUIET, rankDust(tier));
        if (feedback == Feedback.FULL) player.f_8924_.m_6846_().m_240416_(
                Component.m_237110_("voile.seal.broken", new Object[]{player.m_5446_(),
                        target.f_45578_, target.f_45579_, tier})
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), false);

        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11860_, SoundSource.AMBIENT, 1.2f, 1.1f);
        Oaths.onChunkOpened(player);
        return Result.OK;
    }

    private static void fail(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.RED), true);
    }

    /** The seal tier's colour, as dust. */
    private static Vector3f rankDust(int tier) {
        // Unpacks 0xRRGGBB into 0..1 floats; bits above the low 24 are ignored. Example: 0xFF8000
        // gives (1.0, 0.502, 0.0).
        int c = fr.veldelio.voile.world.VoileSeals.tierColour(tier);
        return new Vector3f(((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f,
                (c & 0xff) / 255f);
    }

    private static void announce(ServerPlayer player, ChunkPos target, int ring, int cost,
                                 Feedback feedback) {
        announce(player, target, ring, cost, feedback, VEIL);
    }

    /** Particle burst + chat line for a freshly opened chunk, tinted to `colour`. */
    private static void announce(ServerPlayer player, ChunkPos target, int ring, int cost,
                                 Feedback feedback, Vector3f colour) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Veil particles at the chunk centre, at the player's level.
        double cx = target.m_151390_();
        double cz = target.m_151393_();
        double cy = player.m_20186_() + 1.0;
        level.m_8767_(new DustParticleOptions(colour, 2.6f), cx, cy, cz, 90, 7.0, 4.0, 7.0, 0.02);
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 40, 6.5, 3.0, 6.5, 0.06);

        // Two low sounds at the chunk centre.
        level.m_6263_(null, target.m_151390_(), (int) cy, target.m_151393_(),
                SoundEvents.f_11738_, SoundSource.AMBIENT, 1.6f, 0.55f);
        level.m_6263_(null, target.m_151390_(), (int) cy, target.m_151393_(),
                SoundEvents.f_11897_, SoundSource.AMBIENT, 1.0f, 0.7f);

        // Everyone online learns a path opened.
        if (feedback == Feedback.QUIET) return;
        player.f_8924_.m_6846_().m_240416_(
                Component.m_237110_("voile.unlock.opened", new Object[]{player.m_5446_(),
                        target.f_45578_, target.f_45579_,
                        Component.m_237115_(VoileRings.nameKey(ring)), cost}), false);
    }
}
