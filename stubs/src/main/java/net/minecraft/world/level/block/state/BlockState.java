// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** A block with values for its properties. Immutable; equal when block and values are equal. */
public final class BlockState
{
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Stand-in: a state of block with these property values (Block makes its default state with it). */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values)
    {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    private BlockBehaviour.Properties props()
    {
        return ((BlockBehaviour) block).properties;
    }

    /** getBlock() */
    public Block m_60734_()
    {
        return block;
    }

    /** is(block) */
    public boolean m_60713_(Block other)
    {
        return block == other;
    }

    /** is(tag) */
    public boolean m_204336_(TagKey<Block> tag)
    {
        return block.hasTag(tag);
    }

    /** isAir() */
    public boolean m_60795_()
    {
        return block == Blocks.f_50016_;
    }

    /** hasBlockEntity() */
    public boolean m_155947_()
    {
        return block instanceof EntityBlock;
    }

    /** getFluidState() */
    public FluidState m_60819_()
    {
        return block.m_5888_(this);
    }

    /** getLightEmission() */
    public int m_60791_()
    {
        return props().lightEmission.applyAsInt(this);
    }

    /** getDestroySpeed(level, pos): the destroy time, -1 for unbreakable blocks. */
    public float m_60800_(BlockGetter level, BlockPos pos)
    {
        return props().destroyTime;
    }

    /** isRedstoneConductor(level, pos): a full opaque block. */
    public boolean m_60804_(BlockGetter level, BlockPos pos)
    {
        return props().hasCollision && props().canOcclude;
    }

    /** isFaceSturdy(level, pos, face): every colliding block is a full cube in the stand-in. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face)
    {
        return props().hasCollision;
    }

    /** canBeReplaced() */
    public boolean m_247087_()
    {
        return props().replaceable;
    }

    /** Stand-in: whether entities and rays collide with this block. */
    public boolean blocksMotion()
    {
        return props().hasCollision;
    }

    /** Stand-in: the explosion resistance of the block. */
    public float explosionResistance()
    {
        return props().explosionResistance;
    }

    /** getValue(property) */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property)
    {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) value;
    }

    /** setValue(property, value): the state with that value; the block must have the property. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value)
    {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.isValid(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString()
    {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
