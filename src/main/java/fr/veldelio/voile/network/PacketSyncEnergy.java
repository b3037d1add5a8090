/*
 * Copies four values out of an ICursedEnergy when the packet is built on the server, and replays
 * them into ClientState.onSync on the client.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Energie maudite, serveur vers client : reserve, maximum, eveil et Flux. */
public class PacketSyncEnergy {

    private final float energy, max;
    private final int awakening;
    private final boolean flux;

    /**
     * The values are read once here, so later changes to cap need a new packet.
     */
    public PacketSyncEnergy(ICursedEnergy cap) {
        this.energy = cap.getEnergy();
        this.max = cap.getMaxEnergy();
        this.awakening = cap.getAwakening();
        this.flux = cap.isFluxActive();
    }

    public PacketSyncEnergy(FriendlyByteBuf buf) {
        // Order is energy, max, awakening, then flux, as in encode.
        this.energy = buf.readFloat();
        this.max = buf.readFloat();
        this.awakening = buf.m_130242_();
        this.flux = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(energy);
        buf.writeFloat(max);
        buf.m_130130_(awakening);
        buf.writeBoolean(flux);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientState.onSync(energy, max, awakening, flux)));
        ctx.get().setPacketHandled(true);
    }
}
