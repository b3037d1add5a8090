/*
 * Carries three integers from the server to the client after a technique is fired. The int
 * constructor builds the packet for sending, encode writes the fields, and the buffer constructor
 * rebuilds them in the same order. handle then passes them to ClientTechnique.onFired on the
 * client's main thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.ClientTechnique;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Technique lancee, serveur vers client : rechargement restant et charges. */
public class PacketTechniqueFired {

    private final int remaining, chargesLeft, chargesMax;

    public PacketTechniqueFired(int remaining, int chargesLeft, int chargesMax) {
        this.remaining = remaining;
        this.chargesLeft = chargesLeft;
        this.chargesMax = chargesMax;
    }

    public PacketTechniqueFired(FriendlyByteBuf buf) {
        // The read order must mirror encode: remaining, then chargesLeft, then chargesMax.
        this.remaining = buf.m_130242_();
        this.chargesLeft = buf.m_130242_();
        this.chargesMax = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(remaining);
        buf.m_130130_(chargesLeft);
        buf.m_130130_(chargesMax);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientTechnique.onFired(remaining, chargesLeft, chargesMax)));
        ctx.get().setPacketHandled(true);
    }
}
