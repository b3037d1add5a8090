// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Chooses which players a server-to-client packet goes to. */
public class PacketDistributor<T>
{
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** Every connected player. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> players());
    /** Players in the point's dimension within its radius. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(PacketDistributor::near);
    /** Players in the entity's level within 64 blocks of it, and the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>(PacketDistributor::trackingAndSelf);

    private static final double TRACKING_RANGE = 64.0;

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets)
    {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input)
    {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    public PacketTarget noArg()
    {
        return new PacketTarget(() -> targets.apply(null));
    }

    private static List<ServerPlayer> players()
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    }

    private static List<ServerPlayer> near(TargetPoint tp)
    {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players())
        {
            if (!p.m_9236_().m_46472_().equals(tp.dim))
            {
                continue;
            }
            double dx = tp.x - p.m_20185_();
            double dy = tp.y - p.m_20186_();
            double dz = tp.z - p.m_20189_();
            if (dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2)
            {
                out.add(p);
            }
        }
        return out;
    }

    private static List<ServerPlayer> trackingAndSelf(Entity entity)
    {
        List<ServerPlayer> out = new ArrayList<>();
        if (entity instanceof ServerPlayer self)
        {
            out.add(self);
        }
        for (ServerPlayer p : players())
        {
            if (p != entity && p.m_9236_() == entity.m_9236_()
                    && p.m_20280_(entity) < TRACKING_RANGE * TRACKING_RANGE)
            {
                out.add(p);
            }
        }
        return out;
    }

    /** The players a packet goes to, resolved when it is sent. */
    public static final class PacketTarget
    {
        private final Supplier<List<ServerPlayer>> players;

        private PacketTarget(Supplier<List<ServerPlayer>> players)
        {
            this.players = players;
        }

        /** Stand-in hook: the target players (SimpleChannel.send). */
        public List<ServerPlayer> getPlayers()
        {
            return players.get();
        }
    }

    /** A point in a dimension and a radius around it. */
    public static final class TargetPoint
    {
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }
}
