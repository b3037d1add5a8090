// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A ladder against a wall. */
public class LadderBlock extends Block
{
    /** FACING */
    public static final DirectionProperty f_54337_ = BlockStateProperties.f_61374_;

    public LadderBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        m_49959_(new BlockState(this, Map.of(f_54337_, Direction.NORTH)));
    }
}
