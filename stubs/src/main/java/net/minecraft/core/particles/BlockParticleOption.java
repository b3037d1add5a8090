// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** Block fragments: a particle kind and the block state they look like. */
public class BlockParticleOption implements ParticleOptions
{
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state)
    {
        this.type = type;
        this.state = state;
    }

    @Override
    public String toString()
    {
        return type + " " + state;
    }
}
