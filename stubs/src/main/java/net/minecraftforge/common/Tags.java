// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Forge's shared tags. */
public class Tags
{
    public static class Blocks
    {
        public static final TagKey<Block> CHESTS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "chests"));
    }

    public static class Items
    {
        public static final TagKey<Item> ORES = tag("ores");
        public static final TagKey<Item> RAW_MATERIALS = tag("raw_materials");

        private static TagKey<Item> tag(String name)
        {
            return TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("item")), new ResourceLocation("forge", name));
        }
    }
}
