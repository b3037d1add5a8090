// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;

import net.minecraft.core.Direction;

/** A property holding a direction. */
public class DirectionProperty extends EnumProperty<Direction>
{
    private DirectionProperty(String name, Direction... values)
    {
        super(name, Arrays.asList(values));
    }

    /** create(name, values) */
    public static DirectionProperty m_61543_(String name, Direction... values)
    {
        return new DirectionProperty(name, values);
    }
}
