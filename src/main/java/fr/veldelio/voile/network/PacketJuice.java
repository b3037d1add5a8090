/*
 * Sends the server's hit feedback to the client: kind, power and world position. These are passed
 * unchanged to GameFeel.onJuice on the client main thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.GameFeel;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Ressenti d'un coup, serveur vers client : genre, puissance et position (voir GameFeel.onJuice). */
public class PacketJuice {

    private final byte kind;
    private final float power;
    private final double x, y, z;

    public PacketJuice(byte kind, float power, double x, double y, double z) {
        this.kind = kind;
        this.power = power;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public PacketJuice(FriendlyByteBuf buf) {
        // Read order mirrors encode: a byte, a float and three doubles, 29 bytes in all.
        this.kind = buf.readByte();
        this.power = buf.readFloat();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind);
        buf.writeFloat(power);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs only on a client, and elsewhere the queued work does nothing.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> GameFeel.onJuice(kind, power, x, y, z)));
        ctx.get().setPacketHandled(true);
    }
}
