package fr.veldelio.voile.network;

import fr.veldelio.voile.client.ClientTechnique;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Ouvre le choix de technique, serveur vers client : premiere nomination ou echange. */
public class PacketOpenTechniqueChoice {

    private final boolean exchange;

    public PacketOpenTechniqueChoice() {
        this(false);
    }

    public PacketOpenTechniqueChoice(boolean exchange) {
        this.exchange = exchange;
    }

    public PacketOpenTechniqueChoice(FriendlyByteBuf buf) {
        this.exchange = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(exchange);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // L'echange ouvre l'ecran tout de suite ; le premier choix attend le prochain tick client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (exchange) ClientTechnique.openExchange();
            else ClientTechnique.requestChoice();
        }));
        ctx.get().setPacketHandled(true);
    }
}
