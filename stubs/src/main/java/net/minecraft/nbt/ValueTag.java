// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.nbt;

/** Stand-in internal: a number or array tag (ids 1-7, 11, 12), the value kept as a boxed number or an array. */
final class ValueTag implements Tag
{
    final byte id;
    final Object value;

    ValueTag(byte id, Object value)
    {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte m_7060_()
    {
        return id;
    }

    @Override
    public Tag m_6426_()
    {
        if (value instanceof byte[] a) {
            return new ValueTag(id, a.clone());
        }
        if (value instanceof int[] a) {
            return new ValueTag(id, a.clone());
        }
        if (value instanceof long[] a) {
            return new ValueTag(id, a.clone());
        }
        return this;
    }

    Number number()
    {
        return value instanceof Number n ? n : 0;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ValueTag t && t.id == id && java.util.Objects.deepEquals(t.value, value);
    }

    @Override
    public int hashCode()
    {
        return java.util.Arrays.deepHashCode(new Object[]{id, value});
    }

    @Override
    public String toString()
    {
        if (value instanceof byte[] a) {
            return java.util.Arrays.toString(a);
        }
        if (value instanceof int[] a) {
            return java.util.Arrays.toString(a);
        }
        if (value instanceof long[] a) {
            return java.util.Arrays.toString(a);
        }
        return String.valueOf(value);
    }
}
