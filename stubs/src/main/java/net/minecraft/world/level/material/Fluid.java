// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid type; its one state is the source state (the stand-in does not model flow levels). */
public abstract class Fluid
{
    final Set<TagKey<Fluid>> tags = new HashSet<>();
    private final FluidState defaultState = new FluidState(this);

    /** defaultFluidState() */
    public final FluidState m_76145_()
    {
        return defaultState;
    }

    /** createLegacyBlock(state): the block that holds this fluid; air for a fluid without one. */
    protected BlockState m_5804_(FluidState state)
    {
        return Blocks.f_50016_.m_49966_();
    }
}
