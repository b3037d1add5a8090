// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The players on the server. Each player's NBT lives in world/playerdata/<uuid>.dat and its
 * advancements in world/advancements/<uuid>.json under the run folder.
 */
public class PlayerList
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> byUuid = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server)
    {
        this.server = server;
    }

    private Path worldDir()
    {
        return server.getRunDir().resolve("world");
    }

    private File playerFile(UUID id)
    {
        return worldDir().resolve("playerdata").resolve(id + ".dat").toFile();
    }

    /**
     * Stand-in: logs a player in by name (offline UUID from the name): loads its saved NBT if any,
     * adds it to the overworld (at the world spawn the first time) and posts PlayerLoggedInEvent.
     */
    public ServerPlayer login(String name)
    {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, id, name);
        File file = playerFile(id);
        if (file.isFile()) {
            try {
                player.m_20258_(NbtIo.m_128937_(file));
            } catch (IOException e) {
                LOGGER.error("Couldn't load player data of {}", name, e);
                placeAtSpawn(player, level);
            }
        } else {
            placeAtSpawn(player, level);
        }
        players.add(player);
        byUuid.put(id, player);
        level.m_7967_(player);
        LOGGER.info("{} joined the game", name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private static void placeAtSpawn(ServerPlayer player, ServerLevel level)
    {
        BlockPos spawn = level.m_220360_();
        player.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
    }

    /** Stand-in: posts PlayerLoggedOutEvent, saves the player and takes it out of its level. */
    public void logout(ServerPlayer player)
    {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.m_284548_().removePlayer(player);
        player.m_9230_();
        players.remove(player);
        byUuid.remove(player.m_20148_());
        LOGGER.info("{} left the game", player.m_7755_().getString());
    }

    /**
     * Stand-in: replaces a player by a new object, as after death (keepEverything false: a fresh player
     * at spawn) or on return from the End (true: everything copied). Posts PlayerEvent.Clone, then
     * PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything)
    {
        // As in Forge: the old player leaves its level first, which invalidates its capabilities,
        // so Clone listeners must revive them to read them.
        old.m_284548_().removePlayer(old);
        old.m_146870_();
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_20148_(), old.m_7755_().getString());
        if (keepEverything) {
            // Capabilities are not copied: mods do that themselves on PlayerEvent.Clone.
            CompoundTag saved = old.m_20240_(new CompoundTag());
            saved.m_128473_("ForgeCaps");
            player.m_20258_(saved);
        } else {
            placeAtSpawn(player, level);
        }
        player.m_9015_(old, keepEverything);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepEverything));
        int i = players.indexOf(old);
        if (i >= 0) {
            players.set(i, player);
        } else {
            players.add(player);
        }
        byUuid.put(player.m_20148_(), player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** getPlayers() */
    public List<ServerPlayer> m_11314_()
    {
        return Collections.unmodifiableList(players);
    }

    /** getPlayerCount() */
    public int m_11309_()
    {
        return players.size();
    }

    /** getPlayer(uuid): null when not online. */
    public ServerPlayer m_11259_(UUID id)
    {
        return byUuid.get(id);
    }

    /** broadcastSystemMessage(message, overlay): to every player (action bar when overlay). */
    public void m_240416_(Component message, boolean overlay)
    {
        LOGGER.info("[broadcast] {}", message.getString());
        for (ServerPlayer p : players) {
            p.m_5661_(message, overlay);
        }
    }

    /** getPlayerAdvancements(player): one per UUID, kept across respawns. */
    public PlayerAdvancements m_11296_(ServerPlayer player)
    {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(server.m_129889_(),
                worldDir().resolve("advancements").resolve(id + ".json")));
    }

    /** saveAll(): saves every player online. */
    public void m_11302_()
    {
        for (ServerPlayer p : players) {
            save(p);
        }
    }

    private void save(ServerPlayer player)
    {
        try {
            NbtIo.m_128944_(player.m_20240_(new CompoundTag()), playerFile(player.m_20148_()));
        } catch (IOException e) {
            LOGGER.error("Couldn't save player data of {}", player.m_20148_(), e);
        }
        PlayerAdvancements adv = advancements.get(player.m_20148_());
        if (adv != null) {
            adv.m_135991_();
        }
    }
}
