// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.nbt;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Conversions between game values and tags. */
public class NbtUtils
{
    /** createUUID(id): an int array of four ints. */
    public static Tag m_129226_(UUID id)
    {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new ValueTag((byte) 11, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** loadUUID(tag) */
    public static UUID m_129233_(Tag tag)
    {
        if (!(tag instanceof ValueTag v && v.value instanceof int[] a && a.length == 4)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be an int array of length 4, got " + tag);
        }
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** writeBlockPos(pos): X, Y, Z. */
    public static CompoundTag m_129224_(BlockPos pos)
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    /** readBlockPos(tag) */
    public static BlockPos m_129239_(CompoundTag tag)
    {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /** writeBlockState(state): the block's registry name (the stand-in keeps no block properties). */
    public static CompoundTag m_129202_(BlockState state)
    {
        CompoundTag tag = new CompoundTag();
        ResourceLocation name = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        tag.m_128359_("Name", String.valueOf(name));
        return tag;
    }

    /** readBlockState(blocks, tag): the named block's default state, air when unknown. */
    public static BlockState m_247651_(HolderLookup<Block> blocks, CompoundTag tag)
    {
        String name = tag.m_128461_("Name");
        if (!ResourceLocation.m_135830_(name) || name.isEmpty()) {
            return Blocks.f_50016_.m_49966_();
        }
        return blocks.lookup(new ResourceLocation(name)).map(Block::m_49966_).orElse(Blocks.f_50016_.m_49966_());
    }
}
