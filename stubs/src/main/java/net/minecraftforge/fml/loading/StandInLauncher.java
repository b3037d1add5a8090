// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the game's launcher, single-player: loads the mod as a client, starts the integrated
 * server in a run folder, lets one player log in, runs the game loop for the given ticks, stops.
 * Usage: {@code StandInLauncher [runDir] [ticks] [player] [command lines...]}: each command line is
 * run as the player right after login, its replies printed; everything it does shows in the log.
 */
public final class StandInLauncher
{
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLauncher.class);

    private StandInLauncher()
    {
    }

    public static void main(String[] args)
    {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showDateTime", "true");
        System.setProperty("org.slf4j.simpleLogger.dateTimeFormat", "HH:mm:ss");
        Path runDir = Paths.get(args.length > 0 ? args[0] : "run");
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 200;
        String name = args.length > 2 ? args[2] : "Dev";

        StandInLoader.load(Dist.CLIENT, runDir);
        MinecraftServer server = new MinecraftServer(runDir);
        server.start();
        ServerPlayer player = server.m_6846_().login(name);
        Minecraft mc = Minecraft.m_91087_();
        mc.joinWorld(player);
        for (int i = 3; i < args.length; i++)
        {
            int told = player.messages.size();
            LOGGER.info("{} runs {}", name, args[i]);
            server.m_129892_().m_230957_(player.m_20203_(), args[i]);
            for (Component reply : player.messages.subList(told, player.messages.size()))
            {
                LOGGER.info("[{}] {}", name, reply.getString());
            }
        }
        for (int i = 0; i < ticks; i++)
        {
            server.tickServer();
            mc.runTick();
        }
        mc.leaveWorld();
        server.m_6846_().logout(player);
        server.stop();
    }
}
