/*
 * Asks the server to fire the sender's technique. The packet carries no data, so
 * TechniqueEffects.use receives nothing but the sending player.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.technique.TechniqueEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Lancer de la technique, client vers serveur. Sans contenu : le serveur decide de tout. */
public class PacketUseTechnique {

    public PacketUseTechnique() {
    }

    /**
     * Neither this decoder nor encode touches any bytes; if either one gains a field, the other
     * must match it.
     */
    public PacketUseTechnique(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            TechniqueEffects.use(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
