package fr.veldelio.voile.network;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.VoileAdvancements;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Choix d'une carte de l'offre, client vers serveur : la position de la carte dans l'offre. */
public class PacketPickCard {

    private final int index;

    public PacketPickCard(int index) {
        this.index = index;
    }

    public PacketPickCard(FriendlyByteBuf buf) {
        this.index = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(index);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            IVoileProgress p = VoileCapabilities.progressOf(player).orElse(null);
            // Il faut un tirage en attente et une carte a cette place de l'offre.
            if (p == null || p.getPendingDraws() <= 0 || index < 0 || index >= p.getOffer().size()) return;
            Card card = p.getOffer().get(index);
            p.addCard(card);
            // Le tirage est consomme et l'offre videe, pour que la suivante puisse etre tiree.
            p.setPendingDraws(p.getPendingDraws() - 1);
            p.setOffer(List.of());
            VoileAdvancements.award(player, VoileAdvancements.CARTE);
            if (card.isCursed()) VoileAdvancements.award(player, VoileAdvancements.MAUDITE);
            Leveling.refresh(player);
            Leveling.ensureOffer(player, p);
            VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
        });
        ctx.get().setPacketHandled(true);
    }
}
