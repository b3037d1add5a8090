/*
 * Sends the player's whole progress as the NBT tag from serializeNBT, which ClientProgress.onSync
 * receives on the client.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.client.ClientProgress;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Progression complete, serveur vers client : la sauvegarde NBT du joueur, telle quelle. */
public class PacketSyncProgress {

    private final CompoundTag tag;

    public PacketSyncProgress(IVoileProgress p) {
        // serializeNBT is called when the packet is built, not when it is sent.
        this.tag = p.serializeNBT();
    }

    public PacketSyncProgress(FriendlyByteBuf buf) {
        // Reads back the compound tag that encode wrote.
        this.tag = buf.m_130260_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130079_(tag);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientProgress.onSync(tag)));
        ctx.get().setPacketHandled(true);
    }
}
