/*
 * Sends the whole Voile world state to the client in one packet. The state covers opened chunks,
 * the origin chunk, defeated boss keys, the ascension flag, the seal seed and broken seals. It
 * takes what VoileData returns at construction and writes it in a fixed order, with length
 * prefixes for the arrays and the boss set. On the client, all six values are handed to
 * VoileClientData.onFullSync.
 */
package fr.veldelio.voile.network;

import fr.veldelio.voile.client.VoileClientData;
import fr.veldelio.voile.world.VoileData;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Etat complet du Voile, serveur vers client : chunks ouverts, origine, boss vaincus, ascension,
 * graine des sceaux et sceaux brises.
 */
public class PacketSyncVoile {

    private final long[] packed;
    private final ChunkPos origin;
    private final Set<String> bosses;
    private final boolean ascended;
    private final long sealSeed;
    private final long[] brokenSeals;

    public PacketSyncVoile(VoileData data) {
        this.packed = data.packed();
        this.origin = data.origin();
        this.bosses = data.bosses();
        this.ascended = data.isAscended();
        this.sealSeed = data.sealSeed();
        this.brokenSeals = data.brokenSeals();
    }

    public PacketSyncVoile(FriendlyByteBuf buf) {
        // Fields are read in the same order encode writes them, and any drift shifts every later
        // value.
        this.packed = readLongs(buf);
        this.origin = buf.m_178383_();
        int count = buf.m_130242_();
        // Sized from the sent count, so a count of 3 reads 3 strings of at most 64 characters.
        this.bosses = new HashSet<>(count);
        for (int i = 0; i < count; i++) bosses.add(buf.m_130136_(64));
        this.ascended = buf.readBoolean();
        this.sealSeed = buf.readLong();
        this.brokenSeals = readLongs(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        writeLongs(buf, packed);
        buf.m_178341_(origin);
        // 64 comme a la lecture : les cles de boss sont courtes.
        buf.m_130130_(bosses.size());
        for (String boss : bosses) buf.m_130072_(boss, 64);
        buf.writeBoolean(ascended);
        buf.writeLong(sealSeed);
        writeLongs(buf, brokenSeals);
    }

    /** Un tableau de chunks empaquetes : la longueur, puis chaque valeur. */
    private static void writeLongs(FriendlyByteBuf buf, long[] values) {
        buf.m_130130_(values.length);
        for (long v : values) buf.writeLong(v);
    }

    private static long[] readLongs(FriendlyByteBuf buf) {
        // The length prefix sizes the array, so a prefix of 3 reads 3 longs, or 24 bytes.
        long[] values = new long[buf.m_130242_()];
        for (int i = 0; i < values.length; i++) values[i] = buf.readLong();
        return values;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Client only, on the main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                VoileClientData.onFullSync(packed, origin, bosses, ascended, sealSeed, brokenSeals)));
        ctx.get().setPacketHandled(true);
    }
}
