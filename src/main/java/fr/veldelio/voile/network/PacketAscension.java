/*
 * Carries the seal seed from the server to the client, where it is handed to
 * VoileClientData.onAscension.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.VoileClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Ascension du Voile, serveur vers client : la graine des sceaux. */
public class PacketAscension {

    private final long sealSeed;

    public PacketAscension(long sealSeed) {
        this.sealSeed = sealSeed;
    }

    public PacketAscension(FriendlyByteBuf buf) {
        // Reads the single long written by encode, so both sides share this one-field layout.
        this.sealSeed = buf.readLong();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(sealSeed);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The work is queued for the main thread, and DistExecutor runs the client call only on a
        // physical client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> VoileClientData.onAscension(sealSeed)));
        ctx.get().setPacketHandled(true);
    }
}
