/*
 * Sent by the client to claim a contract row. On the server, the row index is passed to
 * ContractBoard.reclame for the sending player on the main thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.contract.ContractBoard;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Reclamation d'un contrat, client vers serveur : la ligne du tableau. */
public class PacketClaimContrat {

    private final int ligne;

    public PacketClaimContrat(int ligne) {
        this.ligne = ligne;
    }

    public PacketClaimContrat(FriendlyByteBuf buf) {
        // Mirrors encode: one int in the same encoding.
        this.ligne = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(ligne);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // When there is no sending player, nothing is claimed.
            if (player == null) return;
            // ContractBoard.reclame ecarte elle-meme les lignes hors du tableau.
            ContractBoard.reclame(player, ligne);
        });
        ctx.get().setPacketHandled(true);
    }
}
