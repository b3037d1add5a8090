// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A growing crop (the stand-in world plants none). */
public class CropBlock extends Block
{
    public CropBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
