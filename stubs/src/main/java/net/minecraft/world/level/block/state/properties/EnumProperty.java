// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** A property whose values are enum constants. */
public class EnumProperty<T extends Enum<T>> extends Property<T>
{
    private final List<T> values;

    protected EnumProperty(String name, Collection<T> values)
    {
        super(name);
        this.values = List.copyOf(values);
    }

    /** create(name, class): every constant of the enum. */
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> type)
    {
        return new EnumProperty<>(name, Arrays.asList(type.getEnumConstants()));
    }

    @Override
    public Collection<T> m_6908_()
    {
        return values;
    }
}
