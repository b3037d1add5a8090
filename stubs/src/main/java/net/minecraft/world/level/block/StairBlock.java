// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;

/** Stairs: facing and half. */
public class StairBlock extends Block
{
    /** FACING */
    public static final DirectionProperty f_56841_ = BlockStateProperties.f_61374_;

    public StairBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        values.put(f_56841_, Direction.NORTH);
        values.put(BlockStateProperties.f_61402_, Half.BOTTOM);
        m_49959_(new BlockState(this, values));
    }
}
