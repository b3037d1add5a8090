/*
 * Mirrors a bastion climb's state from the server to the client. The server builds seven values,
 * encode writes them, and the buffer constructor reads them back in the same order. handle gives
 * them to DungeonHud.onTowerSync on the client's main thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.DungeonHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Ascension d'un bastion, serveur vers client : palier, etage, epreuve, ennemis restants et secondes. */
public class PacketTowerState {

    private final boolean active;
    private final int tier;
    private final int floor;
    private final int floors;
    private final byte trial;
    private final int left;
    private final int seconds;

    public PacketTowerState(boolean active, int tier, int floor, int floors, byte trial, int left, int seconds) {
        this.active = active;
        this.tier = tier;
        this.floor = floor;
        this.floors = floors;
        this.trial = trial;
        this.left = left;
        this.seconds = seconds;
    }

    public PacketTowerState(FriendlyByteBuf buf) {
        // The order and width of each read must match encode exactly: a boolean, three m_130242_
        // values, one raw byte for trial, then two more m_130242_ values. Any mismatch shifts
        // every later read.
        this.active = buf.readBoolean();
        this.tier = buf.m_130242_();
        this.floor = buf.m_130242_();
        this.floors = buf.m_130242_();
        this.trial = buf.readByte();
        this.left = buf.m_130242_();
        this.seconds = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.m_130130_(tier);
        buf.m_130130_(floor);
        buf.m_130130_(floors);
        buf.writeByte(trial);
        buf.m_130130_(left);
        buf.m_130130_(seconds);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier mentions DungeonHud only inside the client branch, so a dedicated
        // server never runs it.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DungeonHud.onTowerSync(active, tier, floor, floors, trial, left, seconds)));
        ctx.get().setPacketHandled(true);
    }
}
