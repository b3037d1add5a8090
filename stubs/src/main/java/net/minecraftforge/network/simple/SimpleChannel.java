// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A channel whose client and server run in this process, as in single-player: each packet is
 * encoded (index byte + body) into a fresh buffer, decoded with the registered decoder and handled
 * on the other side.
 */
public class SimpleChannel
{
    private static final Logger LOG = LoggerFactory.getLogger(SimpleChannel.class);

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              Optional<NetworkDirection> direction)
    {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name)
    {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection)
    {
        if (index < 0 || index > 255)
        {
            throw new IllegalArgumentException("Message index out of range: " + index);
        }
        Message<M> msg = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        if (byIndex.putIfAbsent(index, msg) != null || byType.putIfAbsent(messageType, msg) != null)
        {
            throw new IllegalStateException("Duplicate message " + index + " / " + messageType + " on " + name);
        }
    }

    /** Server to client: delivered to the players of the target that are this process's client player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message)
    {
        // On a dedicated server this returns without sending anything, while Forge's channel
        // writes the packet to each target player's connection.
        if (FMLEnvironment.dist != Dist.CLIENT)
        {
            return;
        }
        LocalPlayer local = localPlayer();
        for (ServerPlayer player : target.getPlayers())
        {
            // The local player's copy is encoded, decoded and handled at once on this thread
            // instead of going over a connection.
            if (local != null && local.m_20148_().equals(player.m_20148_()))
            {
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
            }
            else if (player.f_8906_ != null && player.f_8906_.pending != null)
            {
                // Other players' packets are encoded now but handled only when their connection's
                // pending queue runs.
                FriendlyByteBuf wire = encode(message);
                player.f_8906_.pending.add(() -> receive(wire, NetworkDirection.PLAY_TO_CLIENT, null));
            }
        }
    }

    /** Client to server: handled with the ServerPlayer of the local player as sender. */
    public <M> void sendToServer(M message)
    {
        if (FMLEnvironment.dist != Dist.CLIENT)
        {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer sender = mc == null ? null : mc.serverPlayer();
        if (sender != null)
        {
            // Handled at once with the integrated server's player as sender; Forge writes the
            // packet to the server connection, while here nothing happens when no integrated
            // server player exists.
            deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
        }
    }

    private static LocalPlayer localPlayer()
    {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null ? null : mc.f_91074_;
    }

    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender)
    {
        receive(encode(message), direction, sender);
    }

    /** The index byte, then the body. */
    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message)
    {
        Message<M> out = (Message<M>) byType.get(message.getClass());
        if (out == null)
        {
            throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(out.index());
        out.encoder().accept(message, buf);
        return buf;
    }

    /** Decoded with the decoder of its index and handled on the receiving side. */
    @SuppressWarnings("unchecked")
    private void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender)
    {
        try
        {
            Message<Object> in = (Message<Object>) byIndex.get((int) buf.readUnsignedByte());
            if (in.direction().isPresent() && in.direction().get() != direction)
            {
                LOG.error("Message {} on {} received on the wrong side ({})", in.type().getSimpleName(), name, direction);
                return;
            }
            Object decoded = in.decoder().apply(buf);
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            in.handler().accept(decoded, () -> context);
            if (!context.getPacketHandled())
            {
                LOG.warn("Message {} on {} was not marked handled", in.type().getSimpleName(), name);
            }
        }
        finally
        {
            buf.release();
        }
    }
}
