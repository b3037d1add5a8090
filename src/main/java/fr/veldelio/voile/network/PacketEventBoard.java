/*
 * Lists active world events for the client's event board. snapshot reads EventManager's active
 * events on the server and keeps each event's type ordinal, remaining time and total time. encode
 * writes at most CAP of them, and the decoder rebuilds the list that handle gives to
 * EventBoard.onSync on the client.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.EventBoard;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tableau des evenements de monde actifs, serveur vers client.
 *
 * <p>Chaque entree : le type (index de l'evenement), le temps restant, le total.
 * Au plus {@link #CAP} entrees sont transmises.</p>
 */
public class PacketEventBoard {

    public record Entry(int index, int remaining, int total) { }

    private static final int CAP = 8;

    private final List<Entry> entries;

    public PacketEventBoard(List<Entry> entries) {
        this.entries = entries;
    }

    public static PacketEventBoard snapshot() {
        List<Entry> out = new ArrayList<>();
        for (ActiveEvent active
                : EventManager.active()) {
            // Stops after CAP entries, which matches what encode would send anyway.
            if (out.size() >= CAP) break;
            out.add(new Entry(active.type().ordinal(), active.remaining(), active.total()));
        }
        return new PacketEventBoard(out);
    }

    public PacketEventBoard(FriendlyByteBuf buf) {
        // The count is one signed byte; as written by encode it is at most CAP, which is 8.
        int count = buf.readByte();
        List<Entry> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            read.add(new Entry(buf.m_130242_(), buf.m_130242_(), buf.m_130242_()));
        }
        this.entries = read;
    }

    public void encode(FriendlyByteBuf buf) {
        // Capping again here covers lists passed straight to the constructor; for example, twelve
        // entries send only the first eight.
        buf.writeByte(Math.min(CAP, entries.size()));
        for (int i = 0; i < Math.min(CAP, entries.size()); i++) {
            Entry e = entries.get(i);
            buf.m_130130_(e.index());
            // Remaining is clamped to at least 0 and total to at least 1, so a total of 0 arrives
            // as 1.
            buf.m_130130_(Math.max(0, e.remaining()));
            buf.m_130130_(Math.max(1, e.total()));
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> EventBoard.onSync(entries)));
        ctx.get().setPacketHandled(true);
    }
}
