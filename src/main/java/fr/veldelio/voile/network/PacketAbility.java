package fr.veldelio.voile.network;

import fr.veldelio.voile.skill.Abilities;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Declenchement d'une capacite vivante, cote serveur.
 *
 * <ul>
 *   <li>{@link #DOMAIN} ouvre le domaine ;</li>
 *   <li>{@link #MAXIMUM} declenche le maximum de la technique ;</li>
 *   <li>{@link #REVERSE_ON} / {@link #REVERSE_OFF} tiennent ou libèrent l'inversion ;</li>
 *   <li>{@link #SWAP} change de technique.</li>
 * </ul>
 */
public class PacketAbility {

    public static final byte DOMAIN = 0;

    public static final byte MAXIMUM = 1;

    public static final byte REVERSE_ON = 2;

    public static final byte REVERSE_OFF = 3;

    public static final byte SWAP = 4;

    /**
     * One of the five constants above, sent as a single byte.
     */
    private final byte kind;

    public PacketAbility(byte kind) {
        this.kind = kind;
    }

    public PacketAbility(FriendlyByteBuf buf) {
        this.kind = buf.readByte();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The work is queued and the sender is read inside it. A null sender drops the request.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            switch (kind) {
                case DOMAIN -> Abilities.openDomain(player);
                case MAXIMUM -> Abilities.maximumTechnique(player);
                case REVERSE_ON -> Abilities.setReversing(player, true);
                case REVERSE_OFF -> Abilities.setReversing(player, false);
                case SWAP -> Abilities.swapTechnique(player);
                // Any other byte is ignored, so an unknown kind from the client changes nothing.
                default -> {
                }
            }
        });
        // Marked as handled straight away, whether or not the queued work has run yet.
        ctx.get().setPacketHandled(true);
    }
}
