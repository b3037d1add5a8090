package fr.veldelio.voile.fluid;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;

/**
 * The in-world form of a Voile fluid: a {@link LiquidBlock} around the
 * corresponding {@link FlowingFluid}. Reaction checks for the captured
 * {@link VoileFluid} run when the block is placed and when a neighbour changes.
 */
public class VoileLiquidBlock extends LiquidBlock {

    /**
     * The spec is captured at construction so reaction checks know their fluid without a lookup
     * through VoileFluids.specOf.
     */
    private final VoileFluid spec;

    /**
     * VoileFluids passes the flowing holder here, not a resolved fluid.
     */
    public VoileLiquidBlock(VoileFluid spec, Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
        this.spec = spec;
    }

    /** The fluid this block is the in-world form of. */
    public VoileFluid spec() {
        return spec;
    }

    /**
     * The reaction check runs before the superclass handling, so it sees the level as it was
     * before that handling.
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        FluidReactions.check(level, pos, spec);
        super.m_6807_(state, level, pos, old, moving);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos neighbourPos, boolean moving) {
        FluidReactions.check(level, pos, spec);
        super.m_6861_(state, level, pos, neighbour, neighbourPos, moving);
    }
}
