/*
 * Tells the client that one chunk changed state. encode writes the position and an unlocked flag,
 * the buffer constructor reads them back in the same order, and handle gives them to
 * VoileClientData.onDelta on the client's main thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.VoileClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Un chunk ouvert ou referme (apres l'ascension : un sceau brise ou restaure), serveur vers client. */
public class PacketVoileDelta {

    private final ChunkPos pos;
    private final boolean unlocked;

    public PacketVoileDelta(ChunkPos pos, boolean unlocked) {
        this.pos = pos;
        this.unlocked = unlocked;
    }

    public PacketVoileDelta(FriendlyByteBuf buf) {
        this.pos = buf.m_178383_();
        this.unlocked = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_178341_(pos);
        buf.writeBoolean(unlocked);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> VoileClientData.onDelta(pos, unlocked)));
        // Marking the packet handled at once is correct, because the real work was queued above
        // rather than run inline.
        ctx.get().setPacketHandled(true);
    }
}
