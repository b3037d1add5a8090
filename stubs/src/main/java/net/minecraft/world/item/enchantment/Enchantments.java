// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item.enchantment;

public class Enchantments
{
    /** SHARPNESS */
    public static final Enchantment f_44977_ = new Enchantment("minecraft:sharpness");
    /** KNOCKBACK */
    public static final Enchantment f_44980_ = new Enchantment("minecraft:knockback");
}
