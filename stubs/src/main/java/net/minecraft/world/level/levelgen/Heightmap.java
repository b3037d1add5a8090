// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

/** Heightmap kinds: the topmost block matching a test, per column. */
public class Heightmap
{
    public enum Types
    {
        WORLD_SURFACE(state -> !state.m_60795_()),
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.m_60819_().m_76178_());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque)
        {
            this.opaque = opaque;
        }

        /** isOpaque(): whether the block counts for this heightmap. */
        public Predicate<BlockState> m_64299_()
        {
            return opaque;
        }
    }
}
