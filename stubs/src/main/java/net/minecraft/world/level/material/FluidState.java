// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** The fluid in a block. */
public final class FluidState
{
    private final Fluid type;

    FluidState(Fluid type)
    {
        this.type = type;
    }

    /** getType() */
    public Fluid m_76152_()
    {
        return type;
    }

    /** is(fluid) */
    public boolean m_192917_(Fluid fluid)
    {
        return type == fluid;
    }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag)
    {
        return type.tags.contains(tag);
    }

    /** createLegacyBlock(): the block state that holds this fluid. */
    public BlockState m_76188_()
    {
        return type.m_5804_(this);
    }

    /** isEmpty() */
    public boolean m_76178_()
    {
        return type == Fluids.f_76191_;
    }
}
