// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.Level;

/** The loaded recipes (the stand-in loads no data packs, so it starts empty). */
public class RecipeManager
{
    private final List<Recipe<?>> recipes = new ArrayList<>();

    /** getRecipeFor(type, container, level): the first recipe of that type matching the container. */
    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> Optional<T> m_44015_(RecipeType<T> type, Object container, Level level)
    {
        for (Recipe<?> recipe : recipes) {
            if (recipe.m_6671_() == type && ((Recipe<Object>) recipe).m_5818_(container, level)) {
                return Optional.of((T) recipe);
            }
        }
        return Optional.empty();
    }
}
