// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type. */
public class ListTag extends AbstractList<Tag> implements Tag
{
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public Tag get(int i)
    {
        return list.get(i);
    }

    @Override
    public int size()
    {
        return list.size();
    }

    @Override
    public void add(int i, Tag tag)
    {
        accept(tag);
        list.add(i, tag);
    }

    @Override
    public Tag set(int i, Tag tag)
    {
        accept(tag);
        return list.set(i, tag);
    }

    @Override
    public Tag remove(int i)
    {
        Tag old = list.remove(i);
        if (list.isEmpty()) {
            type = 0;
        }
        return old;
    }

    private void accept(Tag tag)
    {
        if (tag.m_7060_() == 0) {
            throw new UnsupportedOperationException("Can't add an end tag to a list");
        }
        if (type == 0 || list.isEmpty()) {
            type = tag.m_7060_();
        } else if (type != tag.m_7060_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
    }

    byte elementType()
    {
        return type;
    }

    /** getCompound(i): the compound at i, or an empty one. */
    public CompoundTag m_128728_(int i)
    {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString(i): the string at i, or "". */
    public String m_128778_(int i)
    {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.m_7916_() : "";
    }

    @Override
    public byte m_7060_()
    {
        return 9;
    }

    @Override
    public ListTag m_6426_()
    {
        ListTag copy = new ListTag();
        for (Tag t : list) {
            copy.add(t.m_6426_());
        }
        return copy;
    }
}
