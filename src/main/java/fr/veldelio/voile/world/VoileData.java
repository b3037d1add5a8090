package fr.veldelio.voile.world;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The Veil's map — the set of unlocked chunks and related progress — persisted on the overworld
 * data storage so it survives restarts and is shared by the whole world.
 */
public class VoileData extends SavedData {

    /**
     * Storage key for this data. Renaming it leaves progress saved under the old name unread.
     */
    private static final String NAME = "voile_world";

    /**
     * Chunks are held as longs packed by m_45588_. Every lookup and every save must pack them the
     * same way.
     */
    private final LongOpenHashSet unlocked = new LongOpenHashSet();
    /** Bosses defeated, by id — gates the rings that lie beyond them. */
    private final Set<String> bosses = new HashSet<>();
    /** Technique id remembered for each boss, by boss id. */
    private final Map<String, String> slayers = new HashMap<>();
    /** Technique ids owed to players, by player UUID — handed over when claimed. */
    private final Map<String, String> owed = new HashMap<>();
    /**
     * Rings are counted outward from this chunk, so moving it changes every ring, cost and tier.
     */
    private ChunkPos origin = new ChunkPos(0, 0);
    // The Seals — the cloak, and the breaches torn in it.
    private boolean ascended;
    /**
     * A value of 0 means no seed is set yet. get fills it in from the world seed.
     */
    private long sealSeed;
    private final LongOpenHashSet broken = new LongOpenHashSet();
    /** Dungeon anchor chunks already searched. */
    private final LongOpenHashSet fouilles = new LongOpenHashSet();

    /**
     * Loads or creates the single shared instance on the overworld. Any dimension asking gets this
     * same data.
     */
    public static VoileData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        VoileData data = overworld
                .m_8895_()
                .m_164861_(VoileData::load, () -> createFor(overworld), NAME);
        // Data saved without a seal seed takes the world seed.
        if (data.sealSeed == 0) {
            // load leaves sealSeed at 0 when no SealSeed was saved. This branch catches that case,
            // and the change is flagged so the seed gets saved.
            data.sealSeed = overworld.m_7328_();
            data.m_77762_();
        }
        return data;
    }

    /**
     * Runs only when nothing is saved yet. Besides building the data, it moves the world spawn in
     * the level.
     */
    private static VoileData createFor(ServerLevel overworld) {
        VoileData data = new VoileData();
        data.sealSeed = overworld.m_7328_();
        // The origin is the chunk holding the world spawn; it starts unlocked.
        data.origin = new ChunkPos(overworld.m_220360_());
        // The origin starts unlocked so its four neighbours can be opened first.
        data.unlocked.add(data.origin.m_45588_());
        BlockPos centre = overworld.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(data.origin.m_151390_(), 0, data.origin.m_151393_()));
        // Move the world spawn to the surface at the middle of the origin chunk.
        overworld.m_8733_(centre, 0.0F);
        data.m_77762_();
        return data;
    }

    /** The surface position at the middle of the origin chunk. */
    public BlockPos safeSpawn(ServerLevel level) {
        return level.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(origin.m_151390_(), 0, origin.m_151393_()));
    }

    /**
     * Keys and tag types here must match m_7176_. Missing keys read as empty or zero, so older
     * saves load with empty sets and an unset seal seed.
     */
    private static VoileData load(CompoundTag tag) {
        VoileData data = new VoileData();
        data.origin = new ChunkPos(tag.m_128451_("OriginX"), tag.m_128451_("OriginZ"));
        for (long packed : tag.m_128467_("Unlocked")) data.unlocked.add(packed);
        // Type 8 is the NBT string tag, matching the StringTag entries written on save. A
        // mismatched type reads back as an empty list.
        ListTag bossTag = tag.m_128437_("Bosses", 8);
        for (int i = 0; i < bossTag.size(); i++) data.bosses.add(bossTag.m_128778_(i));
        CompoundTag slayerTag = tag.m_128469_("Slayers");
        // Slayers are keyed by boss id. Owed entries below are keyed by the player's UUID string.
        for (String key : slayerTag.m_128431_()) data.slayers.put(key, slayerTag.m_128461_(key));
        CompoundTag owedTag = tag.m_128469_("Owed");
        for (String key : owedTag.m_128431_()) data.owed.put(key, owedTag.m_128461_(key));
        data.ascended = tag.m_128471_("Ascended");
        data.sealSeed = tag.m_128454_("SealSeed");
        for (long packed : tag.m_128467_("Broken")) data.broken.add(packed);
        for (long packed : tag.m_128467_("Fouilles")) data.fouilles.add(packed);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("OriginX", origin.f_45578_);
        tag.m_128405_("OriginZ", origin.f_45579_);
        tag.m_128388_("Unlocked", unlocked.toLongArray());
        ListTag bossTag = new ListTag();
        bosses.forEach(key -> bossTag.add(StringTag.m_129297_(key)));
        tag.m_128365_("Bosses", bossTag);
        CompoundTag slayerTag = new CompoundTag();
        slayers.forEach(slayerTag::m_128359_);
        tag.m_128365_("Slayers", slayerTag);
        CompoundTag owedTag = new CompoundTag();
        owed.forEach(owedTag::m_128359_);
        tag.m_128365_("Owed", owedTag);
        tag.m_128379_("Ascended", ascended);
        tag.m_128356_("SealSeed", sealSeed);
        tag.m_128388_("Broken", broken.toLongArray());
        tag.m_128388_("Fouilles", fouilles.toLongArray());
        return tag;
    }

    // --- Dungeon searches: the revealed anchor is searched once, then quiet. ---

    /** Whether this dungeon anchor chunk was already searched. */
    public boolean estFouille(ChunkPos anchor) {
        return fouilles.contains(anchor.m_45588_());
    }

    /** Marks a dungeon anchor chunk as searched. @return {@code true} once. */
    public boolean marqueFouille(ChunkPos anchor) {
        // Returns true only the first time for a given anchor. Later calls change nothing.
        if (!fouilles.add(anchor.m_45588_())) return false;
        m_77762_();
        return true;
    }

    // --- The Seals: the cloak, and the breaches torn in it. ---

    public boolean isAscended() { return ascended; }

    public long sealSeed() { return sealSeed; }

    /** Seals that have been broken, as packed chunks. */
    public long[] brokenSeals() { return broken.toLongArray(); }

    public int brokenCount() { return broken.size(); }

    /** The Veil ascends. @return {@code true} once. */
    public boolean ascend() {
        if (ascended) return false;
        ascended = true;
        m_77762_();
        return true;
    }

    /** Whether an unbroken Seal bars the way here — after ascending, before breaking. */
    public boolean isSealed(ChunkPos chunk) {
        // Three conditions must all hold: the Veil has ascended, this chunk is not yet broken, and
        // the seed places a Seal here at or past the minimum ring.
        return ascended && !broken.contains(chunk.m_45588_())
                && VoileSeals.isSealed(sealSeed, chunk.f_45578_, chunk.f_45579_, ring(chunk));
    }

    /** The tier of the Seal under a chunk, from its ring. */
    public int sealTier(ChunkPos chunk) {
        return VoileSeals.tierFor(ring(chunk));
    }

    /** Whether this chunk is a Seal that has already been broken. */
    public boolean isBrokenSeal(ChunkPos chunk) {
        // This uses the same placement test as isSealed, but requires the chunk to be in the
        // broken set.
        return ascended && broken.contains(chunk.m_45588_())
                && VoileSeals.isSealed(sealSeed, chunk.f_45578_, chunk.f_45579_, ring(chunk));
    }

    // --- Owed techniques: kept here until the player claims them. ---

    /** Records a technique owed to a player; null or empty ids are ignored. */
    public void oweTechnique(UUID player, String techniqueId) {
        if (techniqueId == null || techniqueId.isEmpty()) return;
        // One technique per player. Owing another before the first is claimed replaces it.
        owed.put(player.toString(), techniqueId);
        m_77762_();
    }

    /** Takes the technique owed to a player, or an empty string if nothing is owed. */
    public String claimOwed(UUID player) {
        // Removing and returning in one step means a technique is handed over only once. A second
        // claim gets "".
        String technique = owed.remove(player.toString());
        if (technique == null) return "";
        m_77762_();
        return technique;
    }

    // --- Bosses: each defeated once. ---

    public static final String BOSS_GARDIEN = "gardien_du_seuil";
    public static final String BOSS_PLEUREUSE_MERE = "pleureuse_mere";
    public static final String BOSS_COLLECTIONNEUR = "collectionneur";
    public static final String BOSS_AVEUGLE = "aveugle";
    public static final String BOSS_ROI_DES_CENDRES = "roi_des_cendres";
    /** The Envers — not tied to any ring. */
    public static final String BOSS_ENVERS = "envers";

    public boolean isBossDefeated(String key) { return bosses.contains(key); }

    /**
     * This is a read-only view that still reflects bosses defeated later.
     */
    public Set<String> bosses() { return Collections.unmodifiableSet(bosses); }

    /** The technique remembered for a boss, or an empty string if none. */
    public String slayerTechnique(String bossKey) { return slayers.getOrDefault(bossKey, ""); }

    /** Remembers the technique tied to a boss. */
    public void rememberSlayer(String bossKey, String techniqueId) {
        // Replaces any technique already remembered for this boss.
        slayers.put(bossKey, techniqueId);
        m_77762_();
    }

    /** Marks a boss defeated. @return {@code false} when it already was. */
    public boolean markBossDefeated(String key) {
        if (!bosses.add(key)) return false;
        m_77762_();
        return true;
    }

    public ChunkPos origin() {
        return origin;
    }

    public long[] packed() {
        return unlocked.toLongArray();
    }

    public boolean isUnlocked(ChunkPos chunk) {
        // Once ascended, everything is open except the unbroken Seals.
        if (ascended) return !isSealed(chunk);
        // Before ascending, only chunks in the unlocked set are open. After ascending, that set is
        // ignored.
        return unlocked.contains(chunk.m_45588_());
    }

    public int ring(ChunkPos chunk) {
        // Square rings: with origin (0,0), chunk (3,-5) is ring 5, as is (5,5).
        return Math.max(Math.abs(chunk.f_45578_ - origin.f_45578_), Math.abs(chunk.f_45579_ - origin.f_45579_));
    }

    public boolean hasUnlockedNeighbour(ChunkPos chunk) {
        // Only the four edge neighbours count. A chunk touching an open one only at a corner
        // cannot be unlocked.
        return isUnlocked(new ChunkPos(chunk.f_45578_ + 1, chunk.f_45579_))
                || isUnlocked(new ChunkPos(chunk.f_45578_ - 1, chunk.f_45579_))
                || isUnlocked(new ChunkPos(chunk.f_45578_, chunk.f_45579_ + 1))
                || isUnlocked(new ChunkPos(chunk.f_45578_, chunk.f_45579_ - 1));
    }

    public boolean canUnlock(ChunkPos chunk) {
        // After ascending, this is true only for unbroken Seals next to an open chunk.
        return !isUnlocked(chunk) && hasUnlockedNeighbour(chunk);
    }

    public int cost(ChunkPos chunk) {
        // A Seal costs by its tier; any other chunk costs by its ring.
        if (isSealed(chunk)) return VoileRings.sealCost(sealTier(chunk));
        return VoileRings.cost(ring(chunk));
    }

    public int count() {
        return unlocked.size();
    }

    /** @return {@code false} when it was already unlocked, or after ascending when it is no Seal. */
    public boolean unlock(ChunkPos chunk) {
        if (ascended) {
            // After ascending, unlocking means breaking a Seal.
            if (!isSealed(chunk)) return false;
            broken.add(chunk.m_45588_());
            m_77762_();
            return true;
        }
        if (!unlocked.add(chunk.m_45588_())) return false;
        m_77762_();
        return true;
    }

    /** Undoes an unlock. @return {@code false} when the chunk was already locked. */
    public boolean relock(ChunkPos chunk) {
        // After ascending, relocking a broken Seal restores it.
        if (ascended && broken.remove(chunk.m_45588_())) { m_77762_(); return true; }
        // A chunk that is not a broken Seal falls through to the pre-ascension set, even after
        // ascending.
        if (!unlocked.remove(chunk.m_45588_())) return false;
        m_77762_();
        return true;
    }
}
