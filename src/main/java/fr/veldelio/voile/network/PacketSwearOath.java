/*
 * Sends the client's chosen oath as an ordinal. The server bounds-checks it and hands the matching
 * Oath to Oaths.swear on the main thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.oath.Oaths;
import fr.veldelio.voile.progress.Oath;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Serment prete, client vers serveur. Le serveur refuse un serment deja prete ou sous cicatrice. */
public class PacketSwearOath {

    private final byte index;

    public PacketSwearOath(Oath oath) {
        this.index = (byte) oath.ordinal();
    }

    public PacketSwearOath(FriendlyByteBuf buf) {
        // A signed byte, so values past 127 read as negative and fail the range check.
        this.index = buf.readByte();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(index);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Out-of-range indices and missing senders are dropped without any reply.
            if (player == null || index < 0 || index >= Oath.values().length) return;
            Oaths.swear(player, Oath.values()[index]);
        });
        ctx.get().setPacketHandled(true);
    }
}
