// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Block tags the mod tests. Which blocks belong to a tag is up to the blocks (BlockState.is(tag)). */
public class BlockTags
{
    /** BASE_STONE_OVERWORLD */
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld");
    /** SAND */
    public static final TagKey<Block> f_13029_ = create("sand");
    /** DIRT */
    public static final TagKey<Block> f_144274_ = create("dirt");
    /** MINEABLE_WITH_PICKAXE */
    public static final TagKey<Block> f_144282_ = create("mineable/pickaxe");
    /** NEEDS_DIAMOND_TOOL */
    public static final TagKey<Block> f_144284_ = create("needs_diamond_tool");

    private static TagKey<Block> create(String path)
    {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(path));
    }
}
