package fr.veldelio.voile.network;

import fr.veldelio.voile.client.WorldStateClient;
import fr.veldelio.voile.weather.VoileWeather;
import fr.veldelio.voile.worldevent.ActiveEvent;
import fr.veldelio.voile.worldevent.EventManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Meteo et evenements du monde, serveur vers client : l'index de la meteo, sa duree restante et
 * un masque des evenements actifs (un bit par ordinal).
 */
public class PacketWorldState {

    private final byte weather;
    private final int remaining;
    private final long events;

    public PacketWorldState(VoileWeather weather, int remaining) {
        this.weather = (byte) weather.ordinal();
        this.remaining = remaining;
        long mask = 0L;
        // Les ordinaux de 64 et plus ne tiennent pas dans le masque (voir WorldStateClient.isActive).
        for (ActiveEvent active : EventManager.active()) {
            if (active.type().ordinal() < Long.SIZE) mask |= 1L << active.type().ordinal();
        }
        this.events = mask;
    }

    public PacketWorldState(FriendlyByteBuf buf) {
        this.weather = buf.readByte();
        this.remaining = buf.m_130242_();
        this.events = buf.readLong();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(weather);
        buf.m_130130_(remaining);
        buf.writeLong(events);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> WorldStateClient.onSync(weather, remaining, events)));
        ctx.get().setPacketHandled(true);
    }
}
