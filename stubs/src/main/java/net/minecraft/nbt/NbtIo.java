// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes compound tags in the NBT binary layout (type byte, name, payload), optionally gzipped. */
public class NbtIo
{
    /** writeCompressed(tag, file) */
    public static void m_128944_(CompoundTag tag, File file) throws IOException
    {
        // This stub creates missing parent folders before writing, unlike Minecraft's
        // writeCompressed, which opens the file directly, so there a missing folder makes the
        // write fail with an IOException.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            m_128941_(tag, out);
        }
    }

    /** readCompressed(file) */
    public static CompoundTag m_128937_(File file) throws IOException
    {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return m_128928_(in);
        }
    }

    /** write(tag, out): a named root compound with an empty name. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException
    {
        out.writeByte(10);
        out.writeUTF("");
        writePayload(tag, out);
    }

    /** read(in) */
    public static CompoundTag m_128928_(DataInput in) throws IOException
    {
        byte id = in.readByte();
        if (id != 10) {
            throw new IOException("Root tag must be a named compound tag, got type " + id);
        }
        in.readUTF();
        return (CompoundTag) readPayload(id, in, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException
    {
        if (tag instanceof CompoundTag c) {
            for (String key : c.m_128431_()) {
                Tag t = c.m_128423_(key);
                out.writeByte(t.m_7060_());
                out.writeUTF(key);
                writePayload(t, out);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.isEmpty() ? 0 : l.elementType());
            out.writeInt(l.size());
            for (Tag t : l) {
                writePayload(t, out);
            }
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.m_7916_());
        } else if (tag instanceof ValueTag v) {
            switch (v.id) {
                case 1 -> out.writeByte(v.number().byteValue());
                case 2 -> out.writeShort(v.number().shortValue());
                case 3 -> out.writeInt(v.number().intValue());
                case 4 -> out.writeLong(v.number().longValue());
                case 5 -> out.writeFloat(v.number().floatValue());
                case 6 -> out.writeDouble(v.number().doubleValue());
                case 7 -> {
                    byte[] a = (byte[]) v.value;
                    out.writeInt(a.length);
                    out.write(a);
                }
                case 11 -> {
                    int[] a = (int[]) v.value;
                    out.writeInt(a.length);
                    for (int i : a) {
                        out.writeInt(i);
                    }
                }
                case 12 -> {
                    long[] a = (long[]) v.value;
                    out.writeInt(a.length);
                    for (long i : a) {
                        out.writeLong(i);
                    }
                }
                default -> throw new IOException("Unknown tag type " + v.id);
            }
        } else {
            throw new IOException("Unknown tag " + tag);
        }
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException
    {
        if (depth > 512) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        switch (id) {
            case 1: return new ValueTag(id, in.readByte());
            case 2: return new ValueTag(id, in.readShort());
            case 3: return new ValueTag(id, in.readInt());
            case 4: return new ValueTag(id, in.readLong());
            case 5: return new ValueTag(id, in.readFloat());
            case 6: return new ValueTag(id, in.readDouble());
            case 7: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ValueTag(id, a);
            }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) {
                    list.add(readPayload(type, in, depth + 1));
                }
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    c.m_128365_(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return new ValueTag(id, a);
            }
            case 12: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readLong();
                }
                return new ValueTag(id, a);
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
