package fr.veldelio.voile.world;

import net.minecraft.world.level.ChunkPos;

/**
 * The Seals: special chunks placed purely from the world seed.
 *
 * <p>The world is split into square regions of {@link #REGION} chunks; one region in four
 * holds a single Seal at a seed-derived offset. Seals only count past {@link #MIN_RING}.
 */
public final class VoileSeals {

    /** Side of a Seal region, in chunks. */
    public static final int REGION = 24;

    /** No Seal counts closer to the origin than this ring. */
    public static final int MIN_RING = 40;

    private VoileSeals() { }

    /** The Seal a region holds, or {@code null} — three in four regions hold none. */
    public static ChunkPos sealOf(long worldSeed, int regionX, int regionZ) {
        long h = hash(worldSeed, regionX, regionZ);
        // h is never negative, so this keeps exactly one region in four.
        if (Math.floorMod(h, 4L) != 0L) return null;
        // Both offsets fall in 0..23, inside the region. Region (-1,2) with offsets 5 and 10
        // places the Seal at chunk (-19,58).
        int offX = Math.floorMod(h >> 8, REGION);
        int offZ = Math.floorMod(h >> 16, REGION);
        return new ChunkPos(regionX * REGION + offX, regionZ * REGION + offZ);
    }

    /** Whether this chunk is a Seal of this world, at or past {@link #MIN_RING}. */
    public static boolean isSealed(long worldSeed, int chunkX, int chunkZ, int ring) {
        // The ring is taken from the caller, relative to the origin. The region grid, however,
        // uses absolute chunk coordinates.
        if (ring < MIN_RING) return false;
        // floorDiv sends chunk -1 to region -1, not 0, so this matches the region that sealOf
        // worked from.
        int rx = Math.floorDiv(chunkX, REGION);
        int rz = Math.floorDiv(chunkZ, REGION);
        long h = hash(worldSeed, rx, rz);
        if (Math.floorMod(h, 4L) != 0L) return false;
        // This must mirror sealOf exactly, or nearest and isSealed would disagree.
        return chunkX == rx * REGION + Math.floorMod(h >> 8, REGION)
                && chunkZ == rz * REGION + Math.floorMod(h >> 16, REGION);
    }

    /** Display colour of a Seal tier, clamped to the known tiers. */
    public static int tierColour(int tier) {
        // Out-of-range tiers clamp: 0 takes the first colour, and 7 takes the last.
        return TIER_COLOURS[Math.max(1, Math.min(TIER_COLOURS.length, tier)) - 1];
    }

    private static final int[] TIER_COLOURS = {0x1D5A8C, 0x2C6B2A, 0xA3760F, 0x8C1224};

    /** Colour of the Veil itself. */
    public static final int VEIL_COLOUR = 0x290A33;

    /** The Seal tier for a ring, from 1 to 4. */
    public static int tierFor(int ring) {
        // Seals start at ring 40, so tier 1 spans rings 40 to 63.
        if (ring >= 144) return 4;
        if (ring >= 96) return 3;
        if (ring >= 64) return 2;
        return 1;
    }

    /**
     * The nearest Seal to {@code from}, searched over the regions up to two away in each
     * direction, or {@code null} if none lies there.
     */
    public static ChunkPos nearest(long worldSeed, ChunkPos origin, ChunkPos from) {
        int rx = Math.floorDiv(from.f_45578_, REGION);
        int rz = Math.floorDiv(from.f_45579_, REGION);
        ChunkPos best = null;
        long bestD = Long.MAX_VALUE;
        // Covers 5 x 5 regions, a 120-chunk square around from. A nearer Seal outside it is not
        // found.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                ChunkPos seal = sealOf(worldSeed, rx + dx, rz + dz);
                if (seal == null) continue;
                // Seals inside MIN_RING never count.
                int ring = Math.max(Math.abs(seal.f_45578_ - origin.f_45578_),
                        Math.abs(seal.f_45579_ - origin.f_45579_));
                if (ring < MIN_RING) continue;
                // Squared distance is kept in long so large coordinates cannot overflow int.
                long d = (long) (seal.f_45578_ - from.f_45578_) * (seal.f_45578_ - from.f_45578_)
                        + (long) (seal.f_45579_ - from.f_45579_) * (seal.f_45579_ - from.f_45579_);
                // Strict comparison keeps the first Seal found when distances tie.
                if (d < bestD) {
                    bestD = d;
                    best = seal;
                }
            }
        }
        return best;
    }

    /** A murmur-style mix of seed and region — only determinism matters. */
    private static long hash(long seed, int x, int z) {
        // Seals are derived, never stored. Changing any constant here moves every Seal, and
        // positions already in the broken set no longer match.
        long h = seed + 25214903917L;
        h ^= x * 738264117113L;
        h ^= z * 445871662637L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        h ^= h >>> 33;
        // Clearing the sign bit keeps h non-negative for the modulo and shifts in the callers.
        return h & Long.MAX_VALUE;
    }
}
