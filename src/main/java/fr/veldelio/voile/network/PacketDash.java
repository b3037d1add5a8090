/*
 * Asks the server to perform a Voile step dash for the sending player. The packet carries no data,
 * so the server works only from its own view of the player.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.combat.VoileStep;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Pas du Voile (esquive), client vers serveur. Sans contenu : le serveur revalide le pas. */
public class PacketDash {

    public PacketDash() {
    }

    /**
     * Reads nothing, matching the empty encode.
     */
    public PacketDash(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sender there is no player to dash.
            if (player == null) return;
            VoileStep.dash(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
