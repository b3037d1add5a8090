// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

/** A heap byte buffer with the game's encodings (var-ints, UTF-8 strings, UUIDs, NBT, chunk positions). */
public class FriendlyByteBuf extends UnpooledHeapByteBuf
{
    public FriendlyByteBuf(ByteBufAllocator alloc, int initialCapacity, int maxCapacity)
    {
        super(alloc, initialCapacity, maxCapacity);
    }

    /** A new buffer holding a copy of source's readable bytes (source is left as it was). */
    public FriendlyByteBuf(ByteBuf source)
    {
        this(UnpooledByteBufAllocator.DEFAULT, Math.max(source.readableBytes(), 16), Integer.MAX_VALUE);
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    /** writeVarInt(value): 7 bits a byte, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value)
    {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt() */
    public int m_130242_()
    {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeUtf(text, maxLength): var-int byte count, then UTF-8 bytes. */
    public FriendlyByteBuf m_130072_(String text, int maxLength)
    {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength)
    {
        int n = m_130242_();
        if (n > maxLength * 3 || n < 0 || n > readableBytes()) {
            throw new IllegalStateException("The received encoded string buffer length is not valid: " + n);
        }
        String text = toString(readerIndex(), n, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + n);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** writeUUID(id) */
    public FriendlyByteBuf m_130077_(UUID id)
    {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID() */
    public UUID m_130259_()
    {
        return new UUID(readLong(), readLong());
    }

    /** writeNbt(tag): a 0 byte for null, else the tag in NBT binary. */
    public FriendlyByteBuf m_130079_(CompoundTag tag)
    {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt(): null when a 0 byte was written. */
    public CompoundTag m_130260_()
    {
        if (getByte(readerIndex()) == 0) {
            readByte();
            return null;
        }
        try {
            return NbtIo.m_128928_(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** writeChunkPos(pos): x in the low 32 bits of a long, z in the high. */
    public FriendlyByteBuf m_178341_(ChunkPos pos)
    {
        writeLong((long) pos.f_45578_ & 0xFFFFFFFFL | ((long) pos.f_45579_ & 0xFFFFFFFFL) << 32);
        return this;
    }

    /** readChunkPos() */
    public ChunkPos m_178383_()
    {
        long packed = readLong();
        return new ChunkPos((int) packed, (int) (packed >>> 32));
    }
}
