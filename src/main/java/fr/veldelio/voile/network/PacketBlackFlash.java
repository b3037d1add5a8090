/*
 * Tells the client where a black flash landed, which entity struck it and the chain count, so
 * ClientState.onBlackFlash can react. The position travels as three doubles, and the attacker id
 * and chain travel as integers, in the same order in the decoder and encoder. handle defers the
 * call to the main thread and runs it only on the client side.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Coup Noir Eclair, serveur vers client : position du coup, attaquant et enchainement. */
public class PacketBlackFlash {

    private final double x, y, z;
    private final int attackerId;
    private final int chain;

    public PacketBlackFlash(double x, double y, double z, int attackerId, int chain) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.attackerId = attackerId;
        this.chain = chain;
    }

    public PacketBlackFlash(FriendlyByteBuf buf) {
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.attackerId = buf.m_130242_();
        this.chain = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130130_(attackerId);
        buf.m_130130_(chain);
    }

    /**
     * ClientState is referenced only inside the nested supplier, so it is touched only when the
     * client branch actually runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ClientState.onBlackFlash(x, y, z, attackerId, chain)));
        ctx.get().setPacketHandled(true);
    }
}
