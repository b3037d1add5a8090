// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla blocks the mod (and the stand-in's flat ground) uses, registered in ForgeRegistries.BLOCKS
 * under minecraft:<name>. Names the stand-in could not tell are registered under their field name.
 * All colliding blocks are full cubes; there is no shape, loot or behaviour beyond the properties.
 */
public class Blocks
{
    public static final Block f_50016_ = air();
    public static final Block f_50069_ = solid("stone", 1.5F, 6.0F).tagged(BlockTags.f_13061_, BlockTags.f_144282_);
    public static final Block f_50440_ = solid("grass_block", 0.6F, 0.6F).tagged(BlockTags.f_144274_);
    public static final Block f_50493_ = solid("dirt", 0.5F, 0.5F).tagged(BlockTags.f_144274_);
    public static final Block f_49992_ = solid("sand", 0.5F, 0.5F).tagged(BlockTags.f_13029_);
    public static final Block f_49994_ = solid("gravel", 0.6F, 0.6F);
    public static final Block f_49990_ = liquid("water", () -> Fluids.f_76193_, 0);
    public static final Block f_49991_ = liquid("lava", () -> Fluids.f_76195_, 15);
    public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().m_60910_().m_280170_().m_60978_(0.0F).m_60953_(s -> 15)));
    public static final Block f_50084_ = register("soul_fire", new Block(Properties.m_284310_().m_60910_().m_280170_().m_60978_(0.0F).m_60953_(s -> 10)));
    public static final Block f_50036_ = register("dead_bush", new Block(Properties.m_284310_().m_60910_().m_280170_().m_60978_(0.0F)));
    /**
     * Snow layers get noCollission here, so entities pass through them. In vanilla the snow layer
     * block collides, with a height that grows with its layer count.
     */
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(Properties.m_284310_().m_60910_().m_280170_().m_60978_(0.1F)));
    public static final Block f_50087_ = register("chest", new BaseEntityBlock(Properties.m_284310_().m_60978_(2.5F).m_60955_()) {
                @Override
                public BlockEntity m_142194_(BlockPos pos, BlockState state)
                {
                    return new ChestBlockEntity(pos, state);
                }
            }.tagged(Tags.Blocks.CHESTS));
    public static final Block f_50155_ = register("ladder", new LadderBlock(Properties.m_284310_().m_60978_(0.4F).m_60955_()));
    public static final Block f_50058_ = glass("glass");
    public static final Block f_50203_ = glass("white_stained_glass");
    public static final Block f_50204_ = glass("orange_stained_glass");
    public static final Block f_50210_ = glass("gray_stained_glass");
    public static final Block f_50213_ = glass("purple_stained_glass");
    public static final Block f_50214_ = glass("blue_stained_glass");
    public static final Block f_50148_ = glass("f_50148_");
    /**
     * Properties here has no friction setting, so ice, packed ice, frosted ice and blue ice are no
     * more slippery than stone, unlike vanilla, where they are.
     */
    public static final Block f_50126_ = solid("ice", 0.5F, 0.5F);
    public static final Block f_50127_ = solid("snow_block", 0.2F, 0.2F);
    public static final Block f_50354_ = solid("packed_ice", 0.5F, 0.5F);
    public static final Block f_50449_ = solid("frosted_ice", 0.5F, 0.5F);
    public static final Block f_50568_ = solid("blue_ice", 2.8F, 2.8F);
    public static final Block f_152499_ = register("powder_snow", new Block(Properties.m_284310_().m_60910_().m_60978_(0.25F)));
    public static final Block f_50450_ = light("magma_block", 0.5F, 3);
    public static final Block f_50080_ = solid("obsidian", 50.0F, 1200.0F);
    public static final Block f_50723_ = light("crying_obsidian", 50.0F, 10);
    public static final Block f_50721_ = solid("netherite_block", 50.0F, 1200.0F);
    public static final Block f_50074_ = solid("gold_block", 3.0F, 6.0F);
    public static final Block f_50075_ = solid("iron_block", 5.0F, 6.0F);
    public static final Block f_50091_ = solid("crafting_table", 2.5F, 2.5F);
    public static final Block f_50201_ = solid("enchanting_table", 5.0F, 1200.0F);
    public static final Block f_50255_ = light("brewing_stand", 0.5F, 1);
    public static final Block f_50322_ = solid("anvil", 5.0F, 1200.0F);
    public static final Block f_50625_ = solid("smithing_table", 2.5F, 2.5F);
    public static final Block f_50681_ = light("lantern", 3.5F, 15);
    public static final Block f_50682_ = light("soul_lantern", 3.5F, 10);
    public static final Block f_50684_ = light("soul_campfire", 2.0F, 10);
    public static final Block f_50701_ = light("shroomlight", 1.0F, 15);
    public static final Block f_50222_ = solid("stone_bricks", 1.5F, 6.0F);
    public static final Block f_50225_ = solid("chiseled_stone_bricks", 1.5F, 6.0F);
    public static final Block f_50194_ = stairs("stone_brick_stairs");
    public static final Block f_50282_ = solid("purpur_block", 1.5F, 6.0F);
    public static final Block f_50283_ = solid("purpur_pillar", 1.5F, 6.0F);
    public static final Block f_50637_ = stairs("f_50637_");
    public static final Block f_50730_ = solid("blackstone", 1.5F, 6.0F);
    public static final Block f_50735_ = solid("polished_blackstone_bricks", 1.5F, 6.0F);
    public static final Block f_50739_ = stairs("polished_blackstone_brick_stairs");
    public static final Block f_50137_ = solid("basalt", 1.25F, 4.2F);
    public static final Block f_50453_ = solid("bone_block", 2.0F, 2.0F);
    public static final Block f_152490_ = solid("amethyst_block", 1.5F, 1.5F);
    public static final Block f_152550_ = solid("deepslate", 3.0F, 6.0F);
    public static final Block f_152544_ = solid("moss_block", 0.1F, 0.1F);
    public static final Block f_152600_ = solid("raw_gold_block", 5.0F, 6.0F);
    public static final Block f_152560_ = stairs("f_152560_");
    public static final Block f_50049_ = solid("f_50049_", 1.5F, 6.0F);
    public static final Block f_50134_ = solid("f_50134_", 1.5F, 6.0F);
    public static final Block f_50184_ = solid("f_50184_", 1.5F, 6.0F);
    public static final Block f_50334_ = solid("f_50334_", 1.5F, 6.0F);
    public static final Block f_50378_ = solid("f_50378_", 1.5F, 6.0F);
    public static final Block f_50379_ = solid("f_50379_", 1.5F, 6.0F);
    public static final Block f_50387_ = solid("f_50387_", 1.5F, 6.0F);
    public static final Block f_50472_ = solid("f_50472_", 1.5F, 6.0F);
    public static final Block f_50505_ = solid("f_50505_", 1.5F, 6.0F);
    public static final Block f_50621_ = solid("f_50621_", 1.5F, 6.0F);
    public static final Block f_50699_ = solid("f_50699_", 1.5F, 6.0F);
    public static final Block f_50703_ = solid("f_50703_", 1.5F, 6.0F);
    public static final Block f_50706_ = solid("f_50706_", 1.5F, 6.0F);
    public static final Block f_50714_ = solid("f_50714_", 1.5F, 6.0F);
    public static final Block f_50734_ = solid("f_50734_", 1.5F, 6.0F);
    public static final Block f_50737_ = solid("f_50737_", 1.5F, 6.0F);
    public static final Block f_152467_ = solid("f_152467_", 1.5F, 6.0F);
    public static final Block f_152549_ = solid("f_152549_", 1.5F, 6.0F);
    public static final Block f_152555_ = solid("f_152555_", 1.5F, 6.0F);
    public static final Block f_152559_ = solid("f_152559_", 1.5F, 6.0F);
    public static final Block f_152573_ = solid("f_152573_", 1.5F, 6.0F);
    public static final Block f_152589_ = solid("f_152589_", 1.5F, 6.0F);
    public static final Block f_152593_ = solid("f_152593_", 1.5F, 6.0F);
    public static final Block f_220833_ = solid("f_220833_", 1.5F, 6.0F);
    public static final Block f_220835_ = solid("f_220835_", 1.5F, 6.0F);
    public static final Block f_220844_ = solid("f_220844_", 1.5F, 6.0F);
    public static final Block f_220855_ = solid("f_220855_", 1.5F, 6.0F);
    public static final Block f_220857_ = solid("f_220857_", 1.5F, 6.0F);
    public static final Block f_220863_ = solid("f_220863_", 1.5F, 6.0F);
    public static final Block f_220864_ = solid("f_220864_", 1.5F, 6.0F);

    private static Block register(String id, Block block)
    {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    private static Block air()
    {
        return register("air", new Block(Properties.m_284310_().m_60910_().m_280170_().m_222994_()));
    }

    private static Block solid(String id, float destroyTime, float resistance)
    {
        return register(id, new Block(Properties.m_284310_().m_60913_(destroyTime, resistance)));
    }

    /**
     * Only strength and light emission are set, so these blocks collide and occlude as full cubes.
     * The vanilla lanterns, brewing stand and soul campfire use noOcclusion, which here would make
     * propagatesSkylightDown true for them.
     */
    private static Block light(String id, float strength, int light)
    {
        return register(id, new Block(Properties.m_284310_().m_60978_(strength).m_60953_(s -> light)));
    }

    private static Block glass(String id)
    {
        return register(id, new Block(Properties.m_284310_().m_60978_(0.3F).m_60955_()));
    }

    private static Block stairs(String id)
    {
        return register(id, new StairBlock(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    }

    private static Block liquid(String id, Supplier<? extends FlowingFluid> fluid, int light)
    {
        return register(id, new LiquidBlock(fluid, Properties.m_284310_().m_60910_().m_280170_().m_60978_(100.0F)
                .m_60953_(s -> light).m_222994_()));
    }
}
