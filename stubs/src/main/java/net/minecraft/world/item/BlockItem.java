// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** The item of a block. */
public class BlockItem extends Item
{
    private final Block block;

    public BlockItem(Block block, Item.Properties properties)
    {
        super(properties);
        this.block = block;
        registerBlockItem(block, this);
    }

    /**
     * useOn(context), as BlockItem.place: the block goes in the clicked block when that can be replaced,
     * else on the clicked face; BlockEvent.EntityPlaceEvent is posted and, canceled, puts back what stood
     * there; else one of the stack is spent.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        BlockPos pos = level.m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(context.m_43719_());
        BlockState before = level.m_8055_(pos);
        if (!before.m_247087_()) {
            return InteractionResult.FAIL;
        }
        BlockState placed = block.m_49966_();
        level.m_7731_(pos, placed, 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed))) {
            level.m_7731_(pos, before, 3);
            return InteractionResult.FAIL;
        }
        context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
