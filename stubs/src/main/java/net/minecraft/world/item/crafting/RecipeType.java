// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item.crafting;

/** A kind of recipe. */
public class RecipeType<T extends Recipe<?>>
{
    /** SMELTING */
    public static final RecipeType<Recipe<?>> f_44108_ = new RecipeType<>("smelting");

    private final String name;

    private RecipeType(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
