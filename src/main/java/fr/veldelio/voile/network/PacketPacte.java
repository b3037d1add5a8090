/*
 * Syncs the active pact to the client: two name parts, the level, the creature's health and
 * maximum health, the dehors flag and the count of pacts concluded. All seven values are forwarded
 * to ClientPacte.onSync, and encode and decode must keep them in the same order.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.ClientPacte;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Pacte actif, serveur vers client : nom, niveau, vie de la creature et pactes conclus. */
public class PacketPacte {

    /** -1 pour les deux parties du nom quand aucun pacte n'est actif. */
    private final int nomA, nomB, niveau;
    /**
     * Current and maximum health of the pact creature, sent as floats.
     */
    private final float vie, vieMax;
    private final boolean dehors;
    /**
     * Number of pacts concluded, synced alongside the active one.
     */
    private final int compte;

    public PacketPacte(int nomA, int nomB, int niveau, float vie, float vieMax, boolean dehors, int compte) {
        this.nomA = nomA;
        this.nomB = nomB;
        this.niveau = niveau;
        this.vie = vie;
        this.vieMax = vieMax;
        this.dehors = dehors;
        this.compte = compte;
    }

    public PacketPacte(FriendlyByteBuf buf) {
        // Order is three ints, two floats, a boolean, then the count, exactly as encode writes
        // them. The -1 name parts travel like any other int.
        this.nomA = buf.m_130242_();
        this.nomB = buf.m_130242_();
        this.niveau = buf.m_130242_();
        this.vie = buf.readFloat();
        this.vieMax = buf.readFloat();
        this.dehors = buf.readBoolean();
        this.compte = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(nomA);
        buf.m_130130_(nomB);
        buf.m_130130_(niveau);
        buf.writeFloat(vie);
        buf.writeFloat(vieMax);
        buf.writeBoolean(dehors);
        buf.m_130130_(compte);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacte.onSync(nomA, nomB, niveau, vie, vieMax, dehors, compte)));
        ctx.get().setPacketHandled(true);
    }
}
