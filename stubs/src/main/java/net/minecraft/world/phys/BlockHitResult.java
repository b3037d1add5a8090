// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A hit on a block face, or a miss. */
public class BlockHitResult extends HitResult
{
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside)
    {
        this(false, location, direction, blockPos);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos)
    {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    /** miss(location, direction, pos): what Level.clip returns when nothing blocks the ray. */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos)
    {
        return new BlockHitResult(true, location, direction, pos);
    }

    /** getBlockPos() */
    public BlockPos m_82425_()
    {
        return blockPos;
    }

    /** getDirection(): the face hit. */
    public Direction m_82434_()
    {
        return direction;
    }

    @Override
    public Type m_6662_()
    {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
