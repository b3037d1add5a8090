/*
 * Mirrors the player's three contract slots to the client. The server side flattens up to three
 * Contract objects into parallel arrays, using genre -1 for an empty slot. The wire form writes
 * each slot's four values in turn. The client side rebuilds a list of three, with null for empty
 * or unknown genres, and hands it to ClientContrats.onSync.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.ClientContrats;
import fr.veldelio.voile.contract.Contract;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Contrats en cours (trois emplacements), serveur vers client. */
public class PacketContrats {

    private final int[] genres = new int[3], cibles = new int[3], faits = new int[3];

    private final boolean[] reclames = new boolean[3];

    public PacketContrats(List<Contract> contrats) {
        for (int i = 0; i < 3; i++) {
            // Contracts past the third are ignored, and missing ones become empty slots. For
            // example, a list of one gives the second and third slots genre -1, target 0, done 0
            // and not claimed.
            Contract c = i < contrats.size() ? contrats.get(i) : null;
            genres[i] = c == null ? -1 : c.genre().ordinal();
            cibles[i] = c == null ? 0 : c.cible();
            faits[i] = c == null ? 0 : c.fait();
            reclames[i] = c != null && c.reclame();
        }
    }

    public PacketContrats(FriendlyByteBuf buf) {
        for (int i = 0; i < 3; i++) {
            // Undoes the +1 shift from encode, so a written 0 becomes -1 again.
            genres[i] = buf.m_130242_() - 1;
            cibles[i] = buf.m_130242_();
            faits[i] = buf.m_130242_();
            reclames[i] = buf.readBoolean();
        }
    }

    public void encode(FriendlyByteBuf buf) {
        for (int i = 0; i < 3; i++) {
            // Decale d'un pour transmettre l'emplacement vide (-1) en entier non negatif.
            buf.m_130130_(genres[i] + 1);
            buf.m_130130_(cibles[i]);
            buf.m_130130_(faits[i]);
            buf.writeBoolean(reclames[i]);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            List<Contract> lus = new ArrayList<>(3);
            Contract.Genre[] tous = Contract.Genre.values();
            for (int i = 0; i < 3; i++) {
                // A genre ordinal outside the client's Genre values, including -1, yields null
                // instead of throwing.
                lus.add(genres[i] >= 0 && genres[i] < tous.length
                        ? new Contract(tous[genres[i]], cibles[i], faits[i], reclames[i]) : null);
            }
            ClientContrats.onSync(lus);
        }));
        ctx.get().setPacketHandled(true);
    }
}
