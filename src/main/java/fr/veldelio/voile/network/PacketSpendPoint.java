/*
 * Lets the client spend one attribute point on a Stat, sent as its ordinal. The server checks the
 * index, spends the point through the progress capability, refreshes leveling and sends the full
 * progress back.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.Stat;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Depense d'un point d'attribut, client vers serveur. */
public class PacketSpendPoint {

    private final byte index;

    public PacketSpendPoint(Stat stat) {
        this.index = (byte) stat.ordinal();
    }

    public PacketSpendPoint(FriendlyByteBuf buf) {
        // A signed byte, so a raw 0xFF arrives as -1, which the range check in handle rejects.
        this.index = buf.readByte();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(index);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The index comes from the client, so it is checked against Stat.values() before use.
            if (player == null || index < 0 || index >= Stat.values().length) return;
            IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
            // Sans point a depenser, ou au plafond du grade, rien n'est renvoye.
            if (p == null || !p.spendPoint(Stat.values()[index])) return;
            // Refresh runs first, and then PacketSyncProgress is built from p.
            Leveling.refresh(player);
            VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
        });
        ctx.get().setPacketHandled(true);
    }
}
