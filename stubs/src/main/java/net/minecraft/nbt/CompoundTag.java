// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A map of named tags. Getters answer 0, "", false or an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag
{
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_()
    {
        return 10;
    }

    @Override
    public CompoundTag m_6426_()
    {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** put(key, tag) */
    public Tag m_128365_(String key, Tag tag)
    {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    /** get(key) */
    public Tag m_128423_(String key)
    {
        return tags.get(key);
    }

    /** getAllKeys() */
    public Set<String> m_128431_()
    {
        return tags.keySet();
    }

    /** contains(key) */
    public boolean m_128441_(String key)
    {
        return tags.containsKey(key);
    }

    /** remove(key) */
    public void m_128473_(String key)
    {
        tags.remove(key);
    }

    private void putValue(String key, int id, Object value)
    {
        tags.put(key, new ValueTag((byte) id, value));
    }

    private Number number(String key)
    {
        return tags.get(key) instanceof ValueTag v && v.id >= 1 && v.id <= 6 ? v.number() : 0;
    }

    /** putByte */
    public void m_128344_(String key, byte v)
    {
        putValue(key, 1, v);
    }

    /** putShort */
    public void m_128376_(String key, short v)
    {
        putValue(key, 2, v);
    }

    /** putInt */
    public void m_128405_(String key, int v)
    {
        putValue(key, 3, v);
    }

    /** putLong */
    public void m_128356_(String key, long v)
    {
        putValue(key, 4, v);
    }

    /** putFloat */
    public void m_128350_(String key, float v)
    {
        putValue(key, 5, v);
    }

    /** putDouble */
    public void m_128347_(String key, double v)
    {
        putValue(key, 6, v);
    }

    /** putBoolean: stored as a byte 1/0. */
    public void m_128379_(String key, boolean v)
    {
        putValue(key, 1, (byte) (v ? 1 : 0));
    }

    /** putString */
    public void m_128359_(String key, String v)
    {
        tags.put(key, StringTag.m_129297_(v));
    }

    /** putLongArray */
    public void m_128388_(String key, long[] v)
    {
        putValue(key, 12, v.clone());
    }

    /** putUUID: four ints. */
    public void m_128362_(String key, UUID id)
    {
        tags.put(key, NbtUtils.m_129226_(id));
    }

    /** getByte */
    public byte m_128445_(String key)
    {
        return number(key).byteValue();
    }

    /** getInt */
    public int m_128451_(String key)
    {
        return number(key).intValue();
    }

    /** getLong */
    public long m_128454_(String key)
    {
        return number(key).longValue();
    }

    /** getFloat */
    public float m_128457_(String key)
    {
        return number(key).floatValue();
    }

    /** getDouble */
    public double m_128459_(String key)
    {
        return number(key).doubleValue();
    }

    /** getBoolean */
    public boolean m_128471_(String key)
    {
        return m_128445_(key) != 0;
    }

    /** getString */
    public String m_128461_(String key)
    {
        return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
    }

    /** getLongArray */
    public long[] m_128467_(String key)
    {
        return tags.get(key) instanceof ValueTag v && v.value instanceof long[] a ? a : new long[0];
    }

    /** getCompound: the stored compound, or a new empty one (not stored). */
    public CompoundTag m_128469_(String key)
    {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList(key, elementType): the stored list when its elements have that type (or it is empty). */
    public ListTag m_128437_(String key, int type)
    {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) {
            return l;
        }
        return new ListTag();
    }

    /** hasUUID */
    public boolean m_128403_(String key)
    {
        return tags.get(key) instanceof ValueTag v && v.value instanceof int[] a && a.length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key)
    {
        return NbtUtils.m_129233_(tags.get(key));
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode()
    {
        return tags.hashCode();
    }

    @Override
    public String toString()
    {
        return tags.toString();
    }
}
