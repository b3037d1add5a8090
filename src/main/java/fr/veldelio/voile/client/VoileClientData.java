/*
 * Keeps the client's copy of world progress as static state: unlocked chunk keys, broken seal
 * keys, defeated boss ids, the origin chunk, an ascension flag and the seal seed. onFullSync
 * replaces all of it, onDelta and onAscension patch it, and reset returns it to its starting
 * values. Before ascension, a chunk is unlocked only if its key is in UNLOCKED. After ascension, a
 * chunk counts as unlocked unless VoileSeals places a seal there for the seed and ring and that
 * seal's key is not in BROKEN.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.world.VoileSeals;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/**
 * Client mirror of the unlock set, the broken seals and the defeated bosses.
 */
public final class VoileClientData {

    private static final LongOpenHashSet UNLOCKED = new LongOpenHashSet();
    private static final LongOpenHashSet BROKEN = new LongOpenHashSet();
    private static final Set<String> BOSSES = new HashSet<>();
    private static ChunkPos origin = new ChunkPos(0, 0);
    private static boolean ready;
    private static boolean ascended;
    private static long sealSeed;

    private VoileClientData() {}

    /**
     * Clears each set before filling it, so entries missing from the sync are dropped rather than
     * merged; ready is set last.
     */
    public static void onFullSync(long[] packed, ChunkPos newOrigin, Set<String> defeatedBosses,
            boolean worldAscended, long seed, long[] brokenSeals) {
        UNLOCKED.clear();
        for (long p : packed) UNLOCKED.add(p);
        BROKEN.clear();
        for (long p : brokenSeals) BROKEN.add(p);
        BOSSES.clear();
        BOSSES.addAll(defeatedBosses);
        origin = newOrigin;
        ascended = worldAscended;
        sealSeed = seed;
        ready = true;
    }

    /** Bosses defeated in this world. */
    public static Set<String> bosses() {
        // Returns the live internal set, not a copy, so a later full sync or reset changes what
        // the caller holds.
        return BOSSES;
    }

    /**
     * The meaning of unlocked depends on the ascension flag. After ascension, true adds the key to
     * BROKEN, so isSealed then returns false for that chunk; before ascension, true adds the key
     * to UNLOCKED.
     */
    public static void onDelta(ChunkPos pos, boolean unlocked) {
        if (ascended) {
            // After ascension a delta marks a seal broken or restored.
            if (unlocked) BROKEN.add(pos.m_45588_());
            else BROKEN.remove(pos.m_45588_());
            return;
        }
        if (unlocked) UNLOCKED.add(pos.m_45588_());
        else UNLOCKED.remove(pos.m_45588_());
    }

    /**
     * UNLOCKED is left untouched: isUnlocked stops reading it, but count still reports its size.
     */
    public static void onAscension(long seed) {
        ascended = true;
        sealSeed = seed;
        BROKEN.clear();
    }

    public static void reset() {
        UNLOCKED.clear();
        BROKEN.clear();
        BOSSES.clear();
        origin = new ChunkPos(0, 0);
        ascended = false;
        sealSeed = 0L;
        ready = false;
    }

    /** True once a full sync has arrived on this client. */
    public static boolean isReady() {
        return ready;
    }

    public static boolean isAscended() {
        return ascended;
    }

    /** True only when ascended and the chunk currently carries a live seal. */
    public static boolean isSealed(int chunkX, int chunkZ) {
        if (!ascended) return false;
        // Uses the same distance as ring(): with both origin fields at 0, chunk (3, -5) gives
        // max(3, 5) = 5.
        int ring = Math.max(Math.abs(chunkX - origin.f_45578_), Math.abs(chunkZ - origin.f_45579_));
        return VoileSeals.isSealed(sealSeed, chunkX, chunkZ, ring)
                && !BROKEN.contains(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    public static boolean isSealed(ChunkPos pos) {
        return isSealed(pos.f_45578_, pos.f_45579_);
    }

    public static boolean isUnlocked(int chunkX, int chunkZ) {
        if (ascended) return !isSealed(chunkX, chunkZ);
        return UNLOCKED.contains(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    public static boolean isUnlocked(ChunkPos pos) {
        return isUnlocked(pos.f_45578_, pos.f_45579_);
    }

    /** Chebyshev ring distance from the origin chunk. */
    public static int ring(ChunkPos pos) {
        return ring(pos.f_45578_, pos.f_45579_);
    }

    public static int ring(int chunkX, int chunkZ) {
        return Math.max(Math.abs(chunkX - origin.f_45578_), Math.abs(chunkZ - origin.f_45579_));
    }

    /**
     * True if this chunk touches an unlocked one.
     */
    public static boolean hasUnlockedNeighbour(ChunkPos pos) {
        // Checks only the four edge neighbours, not the diagonals or the chunk itself.
        return isUnlocked(pos.f_45578_ + 1, pos.f_45579_)
                || isUnlocked(pos.f_45578_ - 1, pos.f_45579_)
                || isUnlocked(pos.f_45578_, pos.f_45579_ + 1)
                || isUnlocked(pos.f_45578_, pos.f_45579_ - 1);
    }

    public static int count() {
        return UNLOCKED.size();
    }

    /** Seals broken so far. */
    public static int brokenCount() {
        return BROKEN.size();
    }
}
