/*
 * Opens or closes a domain dome on the client, keyed by UUID. The server builds open packets with
 * the full constructor and close packets through close. Both go over the wire with the same field
 * layout, and the client handler picks DomainFx.open or DomainFx.close from op.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.fx.DomainFx;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Domaine, serveur vers client : ouverture du dome (op 0) ou fermeture (op 1, voir {@link #close}).
 *
 * <p>Le style est l'ordinal de la technique qui a ouvert le domaine.</p>
 */
public class PacketDomain {

    private final byte op;
    private final UUID id;
    private final double x, y, z;
    private final float radius;
    private final int rgb;
    private final int duration;
    /**
     * One byte, so it holds ordinals up to 127 as positive values.
     */
    private final byte style;

    public PacketDomain(byte op, UUID id, double x, double y, double z,
                        float radius, int rgb, int duration, byte style) {
        this.op = op;
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.rgb = rgb;
        this.duration = duration;
        this.style = style;
    }

    /** Ferme le domaine {@code id} ; seul l'id compte, le reste est a zero. */
    public static PacketDomain close(UUID id) {
        // All fields are still written for a close, so the layout does not depend on op.
        return new PacketDomain((byte) 1, id, 0, 0, 0, 0f, 0, 0, (byte) 0);
    }

    public PacketDomain(FriendlyByteBuf buf) {
        // Same order as encode: op, UUID, three doubles, radius, colour, duration, then style.
        this.op = buf.readByte();
        this.id = buf.m_130259_();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.radius = buf.readFloat();
        this.rgb = buf.readInt();
        this.duration = buf.m_130242_();
        this.style = buf.readByte();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(op);
        buf.m_130077_(id);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(radius);
        buf.writeInt(rgb);
        buf.m_130130_(duration);
        buf.writeByte(style);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Only op 0 opens. Op 1, or any other value, closes the domain with this id.
            if (op == 0) DomainFx.open(id, x, y, z, radius, rgb, duration, style);
            else DomainFx.close(id);
        }));
        ctx.get().setPacketHandled(true);
    }
}
