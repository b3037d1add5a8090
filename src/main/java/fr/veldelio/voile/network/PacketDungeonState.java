/*
 * Pushes the player's dungeon instance status to the client HUD. The status covers whether an
 * instance is active, its tier, the current room and room count, a trial byte, a remaining count
 * and seconds. Values are written and read in one fixed order, with the trial as a raw byte and
 * the rest as integers. handle passes them unchanged to DungeonHud.onSync on the client's main
 * thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.DungeonHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Instance de donjon du joueur, serveur vers client. */
public class PacketDungeonState {

    private final boolean active;

    private final int tier;

    private final int room;

    private final int rooms;

    private final byte trial;

    private final int remaining;

    private final int seconds;

    public PacketDungeonState(boolean active, int tier, int room, int rooms, byte trial,
                              int remaining, int seconds) {
        this.active = active;
        this.tier = tier;
        this.room = room;
        this.rooms = rooms;
        this.trial = trial;
        this.remaining = remaining;
        this.seconds = seconds;
    }

    public PacketDungeonState(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
        this.tier = buf.m_130242_();
        this.room = buf.m_130242_();
        this.rooms = buf.m_130242_();
        this.trial = buf.readByte();
        this.remaining = buf.m_130242_();
        this.seconds = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(active);
        buf.m_130130_(tier);
        buf.m_130130_(room);
        buf.m_130130_(rooms);
        buf.writeByte(trial);
        buf.m_130130_(remaining);
        buf.m_130130_(seconds);
    }

    /**
     * No clamping happens here, unlike PacketExamState and PacketEventBoard, so each value arrives
     * exactly as the sender passed it.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DungeonHud.onSync(active, tier, room, rooms, trial, remaining, seconds)));
        ctx.get().setPacketHandled(true);
    }
}
