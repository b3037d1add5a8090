// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla fluids, registered in ForgeRegistries.FLUIDS under minecraft:<name>. */
public class Fluids
{
    /** EMPTY */
    public static final Fluid f_76191_ = register("empty", new Fluid() { });
    /** FLOWING_WATER */
    public static final FlowingFluid f_76192_ = register("flowing_water", new FlowingFluid() { }, FluidTags.f_13131_);
    /** WATER */
    public static final FlowingFluid f_76193_ = register("water", new FlowingFluid() { }, FluidTags.f_13131_);
    /** FLOWING_LAVA */
    public static final FlowingFluid f_76194_ = register("flowing_lava", new FlowingFluid() { }, FluidTags.f_13132_);
    /** LAVA */
    public static final FlowingFluid f_76195_ = register("lava", new FlowingFluid() { }, FluidTags.f_13132_);

    @SafeVarargs
    private static <T extends Fluid> T register(String id, T fluid, TagKey<Fluid>... tags)
    {
        for (TagKey<Fluid> tag : tags) {
            fluid.tags.add(tag);
        }
        ForgeRegistries.FLUIDS.register(new ResourceLocation("minecraft", id), fluid);
        return fluid;
    }
}
