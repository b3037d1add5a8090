// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A recipe over a container of type C. */
public interface Recipe<C>
{
    /** matches(container, level) */
    boolean m_5818_(C container, Level level);

    /** getResultItem(registryAccess) */
    ItemStack m_8043_(RegistryAccess registryAccess);

    /** getType() */
    RecipeType<?> m_6671_();
}
