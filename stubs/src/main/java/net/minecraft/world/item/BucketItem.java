// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;

/** A bucket holding a fluid. */
public class BucketItem extends Item
{
    private final Supplier<? extends Fluid> fluid;

    /** Forge's constructor, taking the fluid lazily. */
    public BucketItem(Supplier<? extends Fluid> fluid, Item.Properties properties)
    {
        super(properties);
        this.fluid = fluid;
    }
}
