// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.nbt;

/**
 * An NBT value. Type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte array,
 * 8 string, 9 list, 10 compound, 11 int array, 12 long array; 99 in contains(key, 99) means any number.
 */
public interface Tag
{
    /** getId() */
    byte m_7060_();

    /** copy() */
    Tag m_6426_();
}
