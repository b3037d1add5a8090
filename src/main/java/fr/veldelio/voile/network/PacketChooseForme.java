/*
 * Sends the player's chosen forme to the server as its enum ordinal. The server checks that the
 * index is in range, then lets the current technique map the request to the forme it actually
 * grants. If that forme differs from the stored one, the server saves it, awards the forme
 * advancement, resyncs progress and sends a gray message naming it.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.VoileAdvancements;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Choix de la forme, client vers serveur.
 *
 * <p>Le serveur revalide l'index recu, puis laisse la technique portee determiner la forme
 * effectivement retenue.</p>
 */
public class PacketChooseForme {

    private final byte index;

    public PacketChooseForme(Forme forme) {
        // The ordinal is cast to a byte, so the enum must stay under 128 values; a larger ordinal
        // would arrive negative and be rejected by handle.
        this.index = (byte) forme.ordinal();
    }

    public PacketChooseForme(FriendlyByteBuf buf) {
        this.index = buf.readByte();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(index);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || index < 0 || index >= Forme.values().length) return;
            IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
            if (progress == null) return;
            Forme wanted = progress.getTechnique().forme(Forme.values()[index]);
            // Equal formes exit early, so a repeated choice neither grants the advancement again
            // nor resends progress.
            if (wanted == progress.getForme()) return;
            progress.setForme(wanted);
            VoileAdvancements.award(player, "forme");
            VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
            player.m_5661_(
                    Component.m_237110_("voile.forme.chosen",
                            Component.m_237115_(wanted.nameKey())).m_130940_(ChatFormatting.GRAY),
                    true);
        });
        ctx.get().setPacketHandled(true);
    }
}
