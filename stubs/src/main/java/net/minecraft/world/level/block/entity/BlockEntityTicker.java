// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Ticks a block entity; the Level calls it every tick. */
@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity>
{
    /** tick(level, pos, state, blockEntity) */
    void m_155252_(Level level, BlockPos pos, BlockState state, T blockEntity);
}
