// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity: how to create it and on which blocks it may stand. */
public class BlockEntityType<T extends BlockEntity>
{
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks)
    {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /** Creates a block entity. */
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity>
    {
        /** create(pos, state) */
        T m_155267_(BlockPos pos, BlockState state);
    }

    /** Builds a BlockEntityType. */
    public static final class Builder<T extends BlockEntity>
    {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks)
        {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        /** of(factory, validBlocks) */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... validBlocks)
        {
            return new Builder<>(factory, Set.of(validBlocks));
        }

        /** build(dataType): the data-fixer type is ignored (the stand-in has no data fixers). */
        public BlockEntityType<T> m_58966_(Object dataType)
        {
            return new BlockEntityType<>(factory, validBlocks);
        }
    }
}
