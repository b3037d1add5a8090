// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

/** A named block-state property with a fixed set of values. */
public abstract class Property<T extends Comparable<T>>
{
    private final String name;

    protected Property(String name)
    {
        this.name = name;
    }

    /** getPossibleValues() */
    public abstract Collection<T> m_6908_();

    /** Stand-in: whether value is one of the possible values. */
    public boolean isValid(Object value)
    {
        return m_6908_().contains(value);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
