// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The integrated server: its levels (overworld, nether, end, and any other level asked for),
 * its player list and its advancements. Stand-in life cycle: new MinecraftServer(runDir), start(),
 * tickServer() per tick, stop().
 */
public class MinecraftServer implements Executor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private static final ResourceKey<Level> OVERWORLD = dimension("overworld");
    private static final ResourceKey<Level> NETHER = dimension("the_nether");
    private static final ResourceKey<Level> END = dimension("the_end");

    private final Path runDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private ServerAdvancementManager advancements;
    private Commands commands;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running;

    /** Stand-in: a server whose world lives in runDir/world. */
    public MinecraftServer(Path runDir)
    {
        this.runDir = runDir.toAbsolutePath();
        this.playerList = new PlayerList(this);
    }

    private static ResourceKey<Level> dimension(String name)
    {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(name));
    }

    /** Stand-in: the run folder (the world is in its "world" folder). */
    public Path getRunDir()
    {
        return runDir;
    }

    /**
     * Stand-in: creates the levels, loads the advancements, becomes the current server, reads the world's
     * time from level.dat and the levels' saved entities, posts ServerStartedEvent.
     */
    public void start()
    {
        LOGGER.info("Starting server in {}", runDir);
        ServerLifecycleHooks.setCurrentServer(this);
        advancements = new ServerAdvancementManager(Thread.currentThread().getContextClassLoader());
        commands = new Commands();
        m_129880_(OVERWORLD);
        m_129880_(NETHER);
        m_129880_(END);
        CompoundTag data = readLevelData();
        for (ServerLevel level : levels.values()) {
            level.loadTime(data.m_128454_("Time"), data.m_128454_("DayTime"));
            level.loadEntities();
        }
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Stand-in: one server tick: first the tasks queued by execute() since the last tick, then
     * ServerTickEvent START, tick count + 1, every level ticks, ServerTickEvent END.
     */
    public void tickServer()
    {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /**
     * Stand-in: posts ServerStoppingEvent, saves the players, the levels' entities and saved data and the
     * world's time (level.dat), posts ServerStoppedEvent.
     */
    public void stop()
    {
        if (!running) {
            return;
        }
        LOGGER.info("Stopping server");
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.m_11302_();
        for (ServerLevel level : levels.values()) {
            level.saveEntities();
            level.m_8895_().m_78151_();
        }
        writeLevelData();
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private File levelDataFile()
    {
        return runDir.resolve("world").resolve("level.dat").toFile();
    }

    /** The "Data" of the world's level.dat (empty for a new world). */
    private CompoundTag readLevelData()
    {
        File file = levelDataFile();
        if (file.isFile()) {
            try {
                return NbtIo.m_128937_(file).m_128469_("Data");
            } catch (IOException e) {
                LOGGER.error("Couldn't load level data", e);
            }
        }
        return new CompoundTag();
    }

    /** Writes level.dat: the overworld's game time and day time, which every level of the world follows. */
    private void writeLevelData()
    {
        ServerLevel overworld = m_129783_();
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", overworld.m_46467_());
        data.m_128356_("DayTime", overworld.m_46468_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            NbtIo.m_128944_(root, levelDataFile());
        } catch (IOException e) {
            LOGGER.error("Couldn't save level data", e);
        }
    }

    /** Queues a task for the server thread; it runs before the next tick. */
    @Override
    public void execute(Runnable task)
    {
        tasks.add(task);
    }

    /** getTickCount() */
    public int m_129921_()
    {
        return tickCount;
    }

    /** overworld() */
    public ServerLevel m_129783_()
    {
        return m_129880_(OVERWORLD);
    }

    /** getLevel(key): the level of that dimension (created the first time it is asked for). */
    public ServerLevel m_129880_(ResourceKey<Level> key)
    {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    /** getAllLevels() */
    public Iterable<ServerLevel> m_129785_()
    {
        return levels.values();
    }

    /** getPlayerList() */
    public PlayerList m_6846_()
    {
        return playerList;
    }

    /** getCommands(): made at start, when RegisterCommandsEvent is posted. */
    public Commands m_129892_()
    {
        return commands;
    }

    /**
     * getProfilePermissions(profile). Stand-in: no ops list; the single-player host (the client's
     * own player) is an operator, as with cheats on, and anyone else has level 0.
     */
    public int m_129944_(GameProfile profile)
    {
        Player host = Minecraft.m_91087_().f_91074_;
        return host != null && host.m_20148_().equals(profile.getId()) ? 4 : 0;
    }

    /** getAdvancements() */
    public ServerAdvancementManager m_129889_()
    {
        return advancements;
    }
}
