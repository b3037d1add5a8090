/*
 * Tells the client to show the announcement card for a world event, with the event sent as its
 * enum ordinal.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.EventCard;
import fr.veldelio.voile.worldevent.VoileEvent;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Carte d'annonce d'un evenement de monde, serveur vers client : l'index de l'evenement. */
public class PacketEventCard {

    private final int index;

    public PacketEventCard(VoileEvent type) {
        // The ordinal ties client and server to the same VoileEvent order, so reordering the enum
        // changes which card an index means.
        this.index = type.ordinal();
    }

    public PacketEventCard(FriendlyByteBuf buf) {
        this.index = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(index);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> EventCard.show(index)));
        ctx.get().setPacketHandled(true);
    }
}
