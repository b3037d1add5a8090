// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A chest's 27 slots. */
public class ChestBlockEntity extends BlockEntity
{
    private static final BlockEntityType<ChestBlockEntity> TYPE =
            BlockEntityType.Builder.m_155273_(ChestBlockEntity::new, Blocks.f_50087_).m_58966_(null);

    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state)
    {
        super(TYPE, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    /** clearContent() */
    public void m_6211_()
    {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    /** setItem(slot, stack) */
    public void m_6836_(int slot, ItemStack stack)
    {
        items[slot] = stack;
    }
}
