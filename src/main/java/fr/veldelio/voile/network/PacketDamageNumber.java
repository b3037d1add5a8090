/*
 * Shows a floating damage number on the client. The server sends the position, amount and kind,
 * and the handler adds the number to DamageNumbers and also tells MusicManager that a hit
 * happened.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.DamageNumbers;
import fr.veldelio.voile.client.MusicManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Chiffre de degats, serveur vers client : position, montant et genre du coup. */
public class PacketDamageNumber {

    private final double x, y, z;
    private final float amount;
    private final byte kind;

    public PacketDamageNumber(double x, double y, double z, float amount, byte kind) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.amount = amount;
        this.kind = kind;
    }

    /**
     * Field order must match encode exactly: three doubles, a float and a byte, 29 bytes in all.
     */
    public PacketDamageNumber(FriendlyByteBuf buf) {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.amount = buf.readFloat();
        this.kind = buf.readByte();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(amount);
        buf.writeByte(kind);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Both calls run together on the client main thread, and a dedicated server skips them.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            DamageNumbers.add(x, y, z, amount, kind);
            MusicManager.onHit();
        }));
        ctx.get().setPacketHandled(true);
    }
}
