// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A level on the server: its saved data (under the world folder), players, spawn, weather, and the
 * per-tick work: time, entities, block entities. Its entities other than players are saved at stop in
 * entities.dat of its folder and come back, chunk by chunk, as their chunks are loaded again.
 */
public class ServerLevel extends Level implements ServerLevelAccessor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerLevel.class);

    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    /** Saved entities whose chunk has not been loaded yet. */
    private final List<CompoundTag> unloadedEntities = new ArrayList<>();
    private final long seed;
    private BlockPos spawnPos;
    private float spawnAngle;
    private int clearWeatherTime;
    private int rainTime;
    private boolean raining;
    private boolean thundering;

    /** Stand-in: the level of that dimension on the server; its data lives under <runDir>/world. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension)
    {
        super(dimension, false);
        this.server = server;
        Path world = server.getRunDir().resolve("world");
        this.folder = dimensionFolder(world, dimension.m_135782_());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.seed = world.toString().hashCode() * 0x9E3779B97F4A7C15L;
    }

    /** The folder of a dimension, laid out as in a vanilla world. */
    private static Path dimensionFolder(Path world, ResourceLocation id)
    {
        if ("minecraft".equals(id.m_135827_())) {
            switch (id.m_135815_()) {
                case "overworld":
                    return world;
                case "the_nether":
                    return world.resolve("DIM-1");
                case "the_end":
                    return world.resolve("DIM1");
                default:
                    break;
            }
        }
        return world.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
    }

    /** Stand-in: one server tick: chunks loaded on request let go, saved entities of newly loaded chunks, game and day time, entities, block-entity tickers. */
    public void tick()
    {
        requestedChunks.clear();
        addLoadedEntities();
        gameTime++;
        dayTime++;
        tickEntities();
        tickBlockEntities();
    }

    /** Stand-in: the world's game and day time, as its level data keeps them. */
    public void loadTime(long gameTime, long dayTime)
    {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    private File entitiesFile()
    {
        return folder.resolve("entities.dat").toFile();
    }

    /**
     * Stand-in: reads the entities saved at the last stop; each comes back when its chunk is loaded
     * (those of the chunks already loaded at once).
     */
    public void loadEntities()
    {
        File file = entitiesFile();
        if (file.isFile()) {
            try {
                ListTag saved = NbtIo.m_128937_(file).m_128437_("Entities", 10);
                for (int i = 0; i < saved.size(); i++) {
                    unloadedEntities.add(saved.m_128728_(i));
                }
            } catch (IOException e) {
                LOGGER.error("Couldn't load the entities of {}", m_46472_().m_135782_(), e);
            }
        }
        addLoadedEntities();
    }

    /** The saved entities of the loaded chunks are made by their type and read back by their own load code. */
    private void addLoadedEntities()
    {
        if (unloadedEntities.isEmpty()) {
            return;
        }
        List<CompoundTag> ready = new ArrayList<>();
        for (Iterator<CompoundTag> it = unloadedEntities.iterator(); it.hasNext(); ) {
            CompoundTag tag = it.next();
            if (isChunkLoaded((int) Math.floor(tag.m_128459_("PosX")) >> 4, (int) Math.floor(tag.m_128459_("PosZ")) >> 4)) {
                ready.add(tag);
                it.remove();
            }
        }
        for (CompoundTag tag : ready) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
            Entity entity = type == null ? null : type.m_20615_(this);
            if (entity == null) {
                LOGGER.warn("Skipping saved entity of unknown type {}", tag.m_128461_("id"));
                continue;
            }
            entity.m_20258_(tag);
            m_7967_(entity);
        }
    }

    /**
     * Stand-in: saves the entities still here with their "id" and their own save code, with those whose
     * chunk was never loaded again. Players are not among them (the player list saves them).
     */
    public void saveEntities()
    {
        ListTag saved = new ListTag();
        saved.addAll(unloadedEntities);
        for (Entity entity : liveEntities()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (id != null && !(entity instanceof Player)) {
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("id", id.toString());
                saved.add(entity.m_20240_(tag));
            }
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", saved);
        try {
            NbtIo.m_128944_(root, entitiesFile());
        } catch (IOException e) {
            LOGGER.error("Couldn't save the entities of {}", m_46472_().m_135782_(), e);
        }
    }

    /**
     * Stand-in hook for the natural spawner: the mob, already placed, is offered to
     * MobSpawnEvent.FinalizeSpawn as a NATURAL spawn; unless the spawn is cancelled it is
     * finalized and added. Returns whether it was added.
     */
    public boolean spawnNaturally(Mob mob)
    {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, this, mob.m_20185_(),
                mob.m_20186_(), mob.m_20189_(), MobSpawnType.NATURAL);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isSpawnCancelled()) {
            return false;
        }
        mob.m_6518_(this, m_6436_(mob.m_20183_()), MobSpawnType.NATURAL, null, null);
        return m_7967_(mob);
    }

    @Override
    public MinecraftServer m_7654_()
    {
        return server;
    }

    @Override
    public ServerLevel m_6018_()
    {
        return this;
    }

    /** The chunk radius kept loaded around each player, and around the overworld spawn. */
    private static final int LOADED_RADIUS = 10;

    /** Chunks loaded by getChunkAt during this tick, as ChunkPos longs. */
    private final Set<Long> requestedChunks = new HashSet<>();

    @Override
    protected void loadChunk(int chunkX, int chunkZ)
    {
        requestedChunks.add(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    /**
     * Chunks within LOADED_RADIUS of a player in this level, or of the overworld spawn, are loaded, and
     * those asked for by getChunkAt until the next tick.
     */
    @Override
    protected boolean isChunkLoaded(int chunkX, int chunkZ)
    {
        if (requestedChunks.contains(ChunkPos.m_45589_(chunkX, chunkZ))) {
            return true;
        }
        if ("overworld".equals(m_46472_().m_135782_().m_135815_())) {
            BlockPos spawn = spawnPos != null ? spawnPos : new BlockPos(0, 0, 0);
            if (Math.max(Math.abs((spawn.m_123341_() >> 4) - chunkX), Math.abs((spawn.m_123343_() >> 4) - chunkZ)) <= LOADED_RADIUS) {
                return true;
            }
        }
        for (ServerPlayer player : m_6907_()) {
            BlockPos at = player.m_20183_();
            if (Math.max(Math.abs((at.m_123341_() >> 4) - chunkX), Math.abs((at.m_123343_() >> 4) - chunkZ)) <= LOADED_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /** getDataStorage() */
    public DimensionDataStorage m_8895_()
    {
        return dataStorage;
    }

    /** getSeed() */
    public long m_7328_()
    {
        return seed;
    }

    /** setDayTime(time) */
    public void m_8615_(long time)
    {
        this.dayTime = time;
    }

    /** setWeatherParameters(clearTime, rainTime, raining, thundering) */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering)
    {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** setDefaultSpawnPos(pos, angle) */
    public void m_8733_(BlockPos pos, float angle)
    {
        this.spawnPos = pos.m_7949_();
        this.spawnAngle = angle;
    }

    /** getSharedSpawnPos(): the set spawn, else the ground at 0, 0. */
    public BlockPos m_220360_()
    {
        return spawnPos != null ? spawnPos : m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(0, 0, 0));
    }

    /** getEntity(uuid) */
    public Entity m_8791_(UUID id)
    {
        for (Entity entity : liveEntities()) {
            if (entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /** Stand-in: takes a player out of this level (when it moves to another level). */
    public void removePlayer(ServerPlayer player)
    {
        forgetEntity(player);
    }

    /** players() */
    public List<ServerPlayer> m_6907_()
    {
        return m_8795_(player -> true);
    }

    /** getPlayers(filter) */
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter)
    {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player && filter.test(player)) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * sendParticles(options, x, y, z, count, dx, dy, dz, speed): nothing is drawn in the stand-in; returns how
     * many players would receive them (those within 32 blocks).
     */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed)
    {
        int receivers = 0;
        for (ServerPlayer player : m_6907_()) {
            if (player.m_20275_(x, y, z) < 32.0 * 32.0) {
                receivers++;
            }
        }
        return receivers;
    }
}
