/*
 * Sends one visual effect from the server to the client: kind, colour, a double-precision
 * position, a float direction, scale and lifetime. encode writes them, the buffer constructor
 * reads them back in the same order, and handle passes them to Vfx.spawn on the client's main
 * thread.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.fx.Vfx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Effet visuel, serveur vers client : genre, couleur, position, visee, taille et duree. */
public class PacketVfx {

    private final byte kind;
    private final int rgb;
    private final double x, y, z;
    private final float dx, dy, dz;
    private final float scale;
    private final int life;

    public PacketVfx(byte kind, int rgb, double x, double y, double z,
                     float dx, float dy, float dz, float scale, int life) {
        this.kind = kind;
        this.rgb = rgb;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.scale = scale;
        this.life = life;
    }

    public PacketVfx(FriendlyByteBuf buf) {
        this.kind = buf.readByte();
        // rgb travels as a full four-byte int, while kind travels as a single byte, so kind values
        // are limited to what a Java byte holds, -128 to 127.
        this.rgb = buf.readInt();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.dx = buf.readFloat();
        this.dy = buf.readFloat();
        this.dz = buf.readFloat();
        this.scale = buf.readFloat();
        // life is the only field read with m_130242_, matching the m_130130_ write at the end of
        // encode; these two calls must stay paired.
        this.life = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind);
        buf.writeInt(rgb);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(dx);
        buf.writeFloat(dy);
        buf.writeFloat(dz);
        buf.writeFloat(scale);
        buf.m_130130_(life);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> Vfx.spawn(kind, rgb, x, y, z, dx, dy, dz, scale, life)));
        ctx.get().setPacketHandled(true);
    }
}
