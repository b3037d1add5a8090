// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** A block type with its default state. */
public class Block extends BlockBehaviour implements ItemLike
{
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties)
    {
        super(properties);
        this.defaultState = new BlockState(this, Map.of());
    }

    /** registerDefaultState(state) */
    protected final void m_49959_(BlockState state)
    {
        this.defaultState = state;
    }

    /** defaultBlockState() */
    public final BlockState m_49966_()
    {
        return defaultState;
    }

    /** asItem(): the BlockItem placing this block, or air. */
    @Override
    public Item m_5456_()
    {
        return Item.m_41439_(this);
    }

    @Override
    public String toString()
    {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }

    /** Stand-in: whether the block is in the tag (only the built-in blocks carry vanilla tags). */
    public boolean hasTag(TagKey<Block> tag)
    {
        return tags.contains(tag);
    }

    /** Stand-in: puts the block in tags (Blocks uses it for the vanilla tags). */
    @SafeVarargs
    final Block tagged(TagKey<Block>... keys)
    {
        tags.addAll(Set.of(keys));
        return this;
    }
}
