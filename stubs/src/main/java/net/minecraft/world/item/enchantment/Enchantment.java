// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item.enchantment;

/** An enchantment, known by its id. */
public class Enchantment
{
    private final String id;

    Enchantment(String id)
    {
        this.id = id;
    }

    /** Stand-in: the id written in an item's "Enchantments" list. */
    public String id()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return id;
    }
}
