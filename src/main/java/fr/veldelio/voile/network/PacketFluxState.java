/*
 * Requests turning the Flux on or off for the sending player. On the main thread the handler reads
 * the player's capability and refuses activation without energy. Only if the resulting state
 * differs does it update that state, record or clear the press tick, and resync the capability to
 * the player.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.capability.VoileCapabilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Etat du Flux, client vers serveur.
 *
 * <p>Le serveur revalide la demande avant de l'appliquer puis resynchronise le joueur.</p>
 */
public class PacketFluxState {

    private final boolean active;

    public PacketFluxState(boolean active) {
        this.active = active;
    }

    public PacketFluxState(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            VoileCapabilities.of(player).ifPresent(cap -> {
                // Sans energie, le Flux ne peut pas etre active.
                boolean wanted = active && cap.getEnergy() > 0;
                // A request that matches the current state sends nothing back. This includes an
                // activation forced to false by zero energy while the Flux is already off.
                if (cap.isFluxActive() == wanted) return;
                cap.setFluxActive(wanted);
                if (wanted) {
                    cap.setFluxPressTick(player.m_9236_().m_46467_());
                } else {
                    // Long.MIN_VALUE stands for no press tick while the Flux is off.
                    cap.setFluxPressTick(Long.MIN_VALUE);
                }
                VoileNetwork.syncTo(player, cap);
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
