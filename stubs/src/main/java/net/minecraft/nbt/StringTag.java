// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.nbt;

/** A string tag. */
public class StringTag implements Tag
{
    private final String data;

    private StringTag(String data)
    {
        this.data = data;
    }

    /** valueOf(text) */
    public static StringTag m_129297_(String text)
    {
        return new StringTag(text);
    }

    /** getAsString() */
    public String m_7916_()
    {
        return data;
    }

    @Override
    public byte m_7060_()
    {
        return 8;
    }

    @Override
    public Tag m_6426_()
    {
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof StringTag s && s.data.equals(data);
    }

    @Override
    public int hashCode()
    {
        return data.hashCode();
    }

    @Override
    public String toString()
    {
        return '"' + data + '"';
    }
}
