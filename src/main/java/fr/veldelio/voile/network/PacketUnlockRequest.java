/*
 * Sends a chunk position from the client to the server. On the server thread, the position and the
 * sending player are handed to VoileUnlock.attempt.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.world.VoileUnlock;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

/** Arrachement d'un chunk, client vers serveur. Le serveur verifie voisinage et prix. */
public class PacketUnlockRequest {

    private final ChunkPos pos;

    public PacketUnlockRequest(ChunkPos pos) {
        this.pos = pos;
    }

    public PacketUnlockRequest(FriendlyByteBuf buf) {
        this.pos = buf.m_178383_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_178341_(pos);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player, the request is dropped and nothing is sent back.
            if (player == null) return;
            VoileUnlock.attempt(player, pos);
        });
        ctx.get().setPacketHandled(true);
    }
}
