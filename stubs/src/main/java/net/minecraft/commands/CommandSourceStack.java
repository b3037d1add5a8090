// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: its player (if any), its permission level and its server. Replies go to the player. */
public class CommandSourceStack
{
    private final ServerPlayer player;
    private final int permissionLevel;
    private final MinecraftServer server;

    /** Stand-in: a source for the player (null for the server itself) at the given permission level. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel, MinecraftServer server)
    {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    /** hasPermission(level) */
    public boolean m_6761_(int level)
    {
        return permissionLevel >= level;
    }

    /** getPlayerOrException() */
    public ServerPlayer m_81375_() throws CommandSyntaxException
    {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** getServer() */
    public MinecraftServer m_81377_()
    {
        return server;
    }

    /** sendSuccess(message, allowLogging): told to the source's player. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging)
    {
        if (player != null) {
            player.m_213846_(message.get());
        }
    }

    /** sendFailure(message): told to the source's player, in red. */
    public void m_81352_(Component message)
    {
        if (player != null) {
            player.m_213846_(message.m_6881_().m_130940_(ChatFormatting.RED));
        }
    }
}
