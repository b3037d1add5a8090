/*
 * Syncs the panache rank and the fraction of the current tier already done, which
 * ClientPanache.onSync receives on the client.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.ClientPanache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Panache, serveur vers client : le rang et la part deja faite du palier (0..1). */
public class PacketPanache {

    private final int rang;
    /**
     * Sent as given, since nothing here clamps it to 0..1.
     */
    private final float part;

    public PacketPanache(int rang, float part) {
        this.rang = rang;
        this.part = part;
    }

    public PacketPanache(FriendlyByteBuf buf) {
        // Rank then part, in the order encode writes them.
        this.rang = buf.m_130242_();
        this.part = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(rang);
        buf.writeFloat(part);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPanache.onSync(rang, part)));
        ctx.get().setPacketHandled(true);
    }
}
