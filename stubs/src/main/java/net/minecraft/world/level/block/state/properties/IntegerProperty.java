// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An int property from min to max. */
public class IntegerProperty extends Property<Integer>
{
    private final List<Integer> values = new ArrayList<>();

    private IntegerProperty(String name, int min, int max)
    {
        super(name);
        for (int i = min; i <= max; i++) {
            values.add(i);
        }
    }

    /** create(name, min, max) */
    public static IntegerProperty m_61631_(String name, int min, int max)
    {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public Collection<Integer> m_6908_()
    {
        return values;
    }
}
