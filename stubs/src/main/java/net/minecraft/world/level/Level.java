// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A level: blocks per position over a flat ground (stone up to y=62, grass at y=63, air above),
 * block entities (created for EntityBlock blocks, ticked through their ticker), entities, time,
 * random, game rules. ServerLevel adds the server side; the client level extends it too.
 */
public abstract class Level implements BlockGetter
{
    /** The top of the flat ground: grass at this y, stone below, air above. */
    private static final int SURFACE_Y = 63;

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int maxBuildHeight;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    private final Set<BlockPos> lightSources = new HashSet<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipeManager = new RecipeManager();
    private final RegistryAccess registryAccess = new RegistryAccess() { };
    protected long gameTime;
    protected long dayTime;

    /** Stand-in: a level of that dimension; the overworld builds from y=-64 to 320, the others from 0 to 256. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide)
    {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        boolean overworld = "overworld".equals(dimension.m_135782_().m_135815_());
        this.minBuildHeight = overworld ? -64 : 0;
        this.maxBuildHeight = overworld ? 320 : 256;
    }

    // --- identity, time, rules ---

    /** dimension() */
    public ResourceKey<Level> m_46472_()
    {
        return dimension;
    }

    /** isClientSide() */
    public boolean m_5776_()
    {
        return f_46443_;
    }

    /** getServer(): null off the server. */
    public MinecraftServer m_7654_()
    {
        return null;
    }

    /** getRandom() */
    public RandomSource m_213780_()
    {
        return f_46441_;
    }

    /** getGameTime() */
    public long m_46467_()
    {
        return gameTime;
    }

    /** getDayTime() */
    public long m_46468_()
    {
        return dayTime;
    }

    /** isDay(): the sky is bright enough (overworld only; the other levels have fixed time). */
    public boolean m_46461_()
    {
        if (!"overworld".equals(dimension.m_135782_().m_135815_())) {
            return false;
        }
        double d = (dayTime % 24000L) / 24000.0 - 0.25;
        d -= Math.floor(d);
        double timeOfDay = (d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0;
        double dark = 1.0 - (Math.cos(timeOfDay * Math.PI * 2.0) * 2.0 + 0.5);
        int skyDarken = (int) (Math.max(0.0, Math.min(1.0, dark)) * 11.0);
        return skyDarken < 4;
    }

    /** getGameRules() */
    public GameRules m_46469_()
    {
        return gameRules;
    }

    /** damageSources() */
    public DamageSources m_269111_()
    {
        return DamageSources.INSTANCE;
    }

    /**
     * getCurrentDifficultyAt(pos): the vanilla regional difficulty on Normal, from the world's age and the
     * moon phase (the stand-in keeps no per-chunk inhabited time).
     */
    public DifficultyInstance m_6436_(BlockPos pos)
    {
        double[] moonBrightness = {1.0, 0.75, 0.5, 0.25, 0.0, 0.25, 0.5, 0.75};
        double age = Math.max(0.0, Math.min(1.0, (dayTime - 72000.0) / 1440000.0)) * 0.25;
        double moon = moonBrightness[(int) ((dayTime / 24000L) % 8L + 8L) % 8];
        double factor = 0.75 + age + Math.max(0.0, Math.min(age, moon * 0.25));
        return new DifficultyInstance((float) (2 * factor));
    }

    /** getRecipeManager() */
    public RecipeManager m_7465_()
    {
        return recipeManager;
    }

    /** registryAccess() */
    public RegistryAccess m_9598_()
    {
        return registryAccess;
    }

    /** holderLookup(registry): blocks are looked up in ForgeRegistries.BLOCKS (vanilla and mod blocks). */
    @SuppressWarnings("unchecked")
    public <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry)
    {
        if (registry.equals(Registries.f_256747_)) {
            return id -> Optional.ofNullable((T) ForgeRegistries.BLOCKS.getValue(id));
        }
        return id -> Optional.empty();
    }

    // --- blocks ---

    /** getMinBuildHeight() */
    public int m_141937_()
    {
        return minBuildHeight;
    }

    /** getMaxBuildHeight() */
    public int m_151558_()
    {
        return maxBuildHeight;
    }

    /** Stand-in: whether the chunk counts as loaded (every chunk here; ServerLevel keeps those near players). */
    protected boolean isChunkLoaded(int chunkX, int chunkZ)
    {
        return true;
    }

    /** Stand-in: loads the chunk (every chunk is loaded here). */
    protected void loadChunk(int chunkX, int chunkZ)
    {
    }

    /** getChunkAt(pos): the chunk holding pos, loaded if it was not. */
    public LevelChunk m_46745_(BlockPos pos)
    {
        loadChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return new LevelChunk();
    }

    /** hasChunk(x, z): the chunk is loaded. */
    public boolean m_7232_(int chunkX, int chunkZ)
    {
        return isChunkLoaded(chunkX, chunkZ);
    }

    /** isLoaded(pos): inside the build height, in a loaded chunk. */
    public boolean m_46749_(BlockPos pos)
    {
        return insideBuildHeight(pos) && isChunkLoaded(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    private boolean insideBuildHeight(BlockPos pos)
    {
        return pos.m_123342_() >= minBuildHeight && pos.m_123342_() < maxBuildHeight;
    }

    private BlockState ground(int y)
    {
        if (y < minBuildHeight || y > SURFACE_Y) {
            return Blocks.f_50016_.m_49966_();
        }
        return y == SURFACE_Y ? Blocks.f_50440_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos)
    {
        BlockState state = blocks.get(pos);
        return state != null ? state : ground(pos.m_123342_());
    }

    /** setBlockAndUpdate(pos, state) */
    public boolean m_46597_(BlockPos pos, BlockState state)
    {
        return m_7731_(pos, state, 3);
    }

    /** removeBlock(pos, isMoving): air in its place. */
    public boolean m_7471_(BlockPos pos, boolean isMoving)
    {
        return m_46597_(pos, Blocks.f_50016_.m_49966_());
    }

    /**
     * setBlock(pos, state, flags): stores the state, calls the old block's onRemove, creates the block
     * entity of an EntityBlock, calls the new block's onPlace, and with flag 1 the neighbours' neighborChanged.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags)
    {
        if (!insideBuildHeight(pos)) {
            return false;
        }
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.equals(ground(pos.m_123342_()))) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
            columnTop.merge(column(pos.m_123341_(), pos.m_123343_()), pos.m_123342_(), Math::max);
        }
        if (state.m_60791_() > 0) {
            lightSources.add(pos);
        } else {
            lightSources.remove(pos);
        }
        Block block = state.m_60734_();
        old.m_60734_().m_6810_(old, this, pos, state, false);
        if (old.m_60734_() != block) {
            m_46747_(pos);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null) {
            existing.setBlockState(state);
            bindTicker(pos, existing, state);
        } else if (block instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.m_142194_(pos, state);
            if (created != null) {
                created.m_142339_(this);
                blockEntities.put(pos, created);
                bindTicker(pos, created, state);
                created.onLoad();
            }
        }
        block.m_6807_(state, this, pos, old, false);
        if ((flags & 1) != 0) {
            for (Direction direction : NEIGHBOUR_ORDER) {
                addNeighbourUpdate(new NeighbourUpdate(pos.m_121945_(direction), block, pos));
            }
        }
        return true;
    }

    /** The order vanilla updates a block's neighbours in. */
    private static final Direction[] NEIGHBOUR_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP,
            Direction.NORTH, Direction.SOUTH};
    /** Vanilla's cap on chained neighbour updates. */
    private static final int MAX_CHAINED_NEIGHBOUR_UPDATES = 1_000_000;

    private record NeighbourUpdate(BlockPos pos, Block source, BlockPos sourcePos)
    {
    }

    private final ArrayDeque<NeighbourUpdate> neighbourStack = new ArrayDeque<>();
    private final List<NeighbourUpdate> addedThisLayer = new ArrayList<>();
    private int chainedUpdates;
    private boolean updatingNeighbours;

    /**
     * Neighbour updates run one after the other rather than nested (as vanilla's collecting updater does):
     * the updates a neighborChanged causes run next, depth first, up to the vanilla cap.
     */
    private void addNeighbourUpdate(NeighbourUpdate update)
    {
        if (chainedUpdates >= MAX_CHAINED_NEIGHBOUR_UPDATES) {
            return;
        }
        chainedUpdates++;
        addedThisLayer.add(update);
        if (updatingNeighbours) {
            return;
        }
        updatingNeighbours = true;
        try {
            while (!addedThisLayer.isEmpty() || !neighbourStack.isEmpty()) {
                for (int i = addedThisLayer.size() - 1; i >= 0; i--) {
                    neighbourStack.push(addedThisLayer.get(i));
                }
                addedThisLayer.clear();
                NeighbourUpdate next = neighbourStack.pop();
                BlockState neighbour = m_8055_(next.pos());
                neighbour.m_60734_().m_6861_(neighbour, this, next.pos(), next.source(), next.sourcePos(), false);
            }
        } finally {
            neighbourStack.clear();
            addedThisLayer.clear();
            chainedUpdates = 0;
            updatingNeighbours = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void bindTicker(BlockPos pos, BlockEntity blockEntity, BlockState state)
    {
        BlockEntityTicker<BlockEntity> ticker = null;
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            ticker = (BlockEntityTicker<BlockEntity>) entityBlock.m_142354_(this, state, blockEntity.m_58903_());
        }
        if (ticker != null) {
            tickers.put(pos, ticker);
        } else {
            tickers.remove(pos);
        }
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos)
    {
        return blockEntities.get(pos);
    }

    /** removeBlockEntity(pos) */
    public void m_46747_(BlockPos pos)
    {
        tickers.remove(pos);
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.m_7651_();
        }
    }

    /** sendBlockUpdated(pos, old, new, flags): the stand-in keeps no client copy of the blocks to update. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags)
    {
    }

    /** Stand-in: ticks every block entity that has a ticker. */
    protected void tickBlockEntities()
    {
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> entry : new ArrayList<>(tickers.entrySet())) {
            BlockEntity blockEntity = blockEntities.get(entry.getKey());
            if (blockEntity != null && !blockEntity.m_58901_()) {
                entry.getValue().m_155252_(this, entry.getKey(), blockEntity.m_58900_(), blockEntity);
            }
        }
    }

    private static long column(int x, int z)
    {
        return ChunkPos.m_45589_(x, z);
    }

    /**
     * getHeight(type, x, z): one above the topmost block counted by the heightmap type; the lowest
     * build height in a chunk that is not loaded.
     */
    public int m_6924_(Heightmap.Types type, int x, int z)
    {
        if (!isChunkLoaded(x >> 4, z >> 4)) {
            return minBuildHeight;
        }
        int top = Math.max(SURFACE_Y, columnTop.getOrDefault(column(x, z), minBuildHeight));
        for (int y = Math.min(top, maxBuildHeight - 1); y >= minBuildHeight; y--) {
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return minBuildHeight;
    }

    /** getHeightmapPos(type, pos) */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos)
    {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** canSeeSky(pos): every block above lets sky light down. */
    public boolean m_45527_(BlockPos pos)
    {
        int top = Math.max(SURFACE_Y, columnTop.getOrDefault(column(pos.m_123341_(), pos.m_123343_()), minBuildHeight));
        for (int y = pos.m_123342_() + 1; y <= top && y < maxBuildHeight; y++) {
            BlockPos at = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            BlockState state = m_8055_(at);
            if (!state.m_60734_().m_7420_(state, this, at)) {
                return false;
            }
        }
        return true;
    }

    /** getBrightness(layer, pos): block light, the brightest source minus its block distance. */
    public int m_45517_(LightLayer layer, BlockPos pos)
    {
        int light = 0;
        for (BlockPos source : lightSources) {
            int distance = Math.abs(source.m_123341_() - pos.m_123341_()) + Math.abs(source.m_123342_() - pos.m_123342_())
                    + Math.abs(source.m_123343_() - pos.m_123343_());
            light = Math.max(light, m_8055_(source).m_60791_() - distance);
        }
        return light;
    }

    /** noCollision(box): no colliding block inside the box. */
    public boolean m_45772_(AABB box)
    {
        int x0 = (int) Math.floor(box.f_82288_);
        int y0 = (int) Math.floor(box.f_82289_);
        int z0 = (int) Math.floor(box.f_82290_);
        int x1 = (int) Math.ceil(box.f_82291_) - 1;
        int y1 = (int) Math.ceil(box.f_82292_) - 1;
        int z1 = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (m_8055_(new BlockPos(x, y, z)).blocksMotion()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** noCollision(entity, box) */
    public boolean m_45756_(Entity entity, AABB box)
    {
        return m_45772_(box);
    }

    /** clip(context): the first colliding block along the ray (walked block by block), or a miss at its end. */
    public BlockHitResult m_45547_(ClipContext context)
    {
        Vec3 from = context.from;
        Vec3 to = context.to;
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        Direction travel = nearest(dx, dy, dz);
        int x = (int) Math.floor(from.f_82479_);
        int y = (int) Math.floor(from.f_82480_);
        int z = (int) Math.floor(from.f_82481_);
        BlockPos start = new BlockPos(x, y, z);
        if (m_8055_(start).blocksMotion()) {
            return new BlockHitResult(from, opposite(travel), start, true);
        }
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        while (true) {
            double t;
            Direction face;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) {
                return BlockHitResult.m_82426_(to, travel, BlockPos.m_274446_(to));
            }
            BlockPos at = new BlockPos(x, y, z);
            if (m_8055_(at).blocksMotion()) {
                return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t),
                        face, at, false);
            }
        }
    }

    private static Direction nearest(double dx, double dy, double dz)
    {
        Direction best = Direction.NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            double dot = dx * d.m_122429_() + dy * d.m_122430_() + dz * d.m_122431_();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    private static Direction opposite(Direction d)
    {
        return nearest(-d.m_122429_(), -d.m_122430_(), -d.m_122431_());
    }

    /**
     * explode(source, x, y, z, radius, interaction): breaks the blocks the blast overcomes (MOB blasts only
     * when mobGriefing is on), then damages and pushes the entities within twice the radius.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction)
    {
        Explosion explosion = new Explosion(source, new Vec3(x, y, z), radius);
        if (gameRules.m_46207_(GameRules.f_46132_)) {
            int r = (int) Math.ceil(radius);
            for (int ox = -r; ox <= r; ox++) {
                for (int oy = -r; oy <= r; oy++) {
                    for (int oz = -r; oz <= r; oz++) {
                        BlockPos at = BlockPos.m_274561_(x + ox, y + oy, z + oz);
                        double distance = Math.sqrt(ox * ox + oy * oy + oz * oz);
                        BlockState state = m_8055_(at);
                        if (distance > radius || state.m_60795_() || state.m_60800_(this, at) < 0) {
                            continue;
                        }
                        if ((state.explosionResistance() + 0.3) * 0.3 < radius - 0.75 * distance) {
                            m_7471_(at, false);
                        }
                    }
                }
            }
        }
        double reach = radius * 2.0;
        Vec3 centre = new Vec3(x, y, z);
        for (Entity entity : m_6443_(Entity.class, new AABB(centre, centre).m_82400_(reach), entity -> entity != source)) {
            double distance = Math.sqrt(entity.m_20238_(centre));
            if (distance > reach) {
                continue;
            }
            double impact = 1.0 - distance / reach;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            entity.m_6469_(m_269111_().explosion(explosion), damage);
            Vec3 push = entity.m_20182_().m_82546_(centre).m_82541_().m_82490_(impact);
            entity.m_20256_(entity.m_20184_().m_82549_(push));
        }
        return explosion;
    }

    /** How an explosion treats blocks. */
    public enum ExplosionInteraction
    {
        /** Breaks blocks when the mobGriefing rule is on. */
        MOB
    }

    // --- entities ---

    /** addFreshEntity(entity): posts EntityJoinLevelEvent (canceling keeps it out), false for a UUID already present. */
    public boolean m_7967_(Entity entity)
    {
        Entity present = entities.get(entity.m_20148_());
        if (present != null && present != entity && !present.m_213877_() && present.m_9236_() == this) {
            return false;
        }
        if (entity.m_9236_() != this) {
            entity.setLevel(this);
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    /** Stand-in: takes the entity out of this level at once. */
    protected void forgetEntity(Entity entity)
    {
        entities.remove(entity.m_20148_(), entity);
    }

    /** Stand-in: the entities still in this level. */
    protected List<Entity> liveEntities()
    {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                live.add(entity);
            }
        }
        return live;
    }

    /** Stand-in: ticks every entity still here, then forgets the removed ones and those gone to another level. */
    protected void tickEntities()
    {
        for (Entity entity : liveEntities()) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                entity.m_8119_();
            }
        }
        entities.values().removeIf(entity -> entity.m_213877_() || entity.m_9236_() != this);
    }

    /** getEntities(): every entity in the level. */
    public LevelEntityGetter<Entity> m_142646_()
    {
        return this::liveEntities;
    }

    /** getEntity(id) */
    public Entity m_6815_(int id)
    {
        for (Entity entity : liveEntities()) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    /** getEntitiesOfClass(type, box, filter) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter)
    {
        List<T> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    /** getEntitiesOfClass(type, box) */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box)
    {
        return m_6443_(type, box, entity -> true);
    }

    /** getPlayerByUUID(id) */
    public Player m_46003_(UUID id)
    {
        Entity entity = entities.get(id);
        return entity instanceof Player player && !player.m_213877_() && player.m_9236_() == this ? player : null;
    }

    /** getNearestPlayer(entity, maxDistance): within maxDistance (any distance when negative). */
    public Player m_45930_(Entity entity, double maxDistance)
    {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Entity other : liveEntities()) {
            if (other instanceof Player player && player != entity) {
                double d = player.m_20275_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
                if (d < best) {
                    best = d;
                    nearest = player;
                }
            }
        }
        return nearest;
    }

    // --- sounds and particles (nothing is heard or drawn in the stand-in) ---

    /** Stand-in: every sound played in this level through playSound, in order (nothing is heard). */
    public final List<SoundEvent> sounds = new ArrayList<>();

    /** playSound(except, pos, sound, source, volume, pitch) */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        sounds.add(sound);
    }

    /** playSound(except, x, y, z, sound, source, volume, pitch) */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch)
    {
        sounds.add(sound);
    }

    /** playLocalSound(x, y, z, sound, source, volume, pitch, distanceDelay) */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay)
    {
    }

    /** addParticle(options, x, y, z, xSpeed, ySpeed, zSpeed) */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
    {
    }
}
