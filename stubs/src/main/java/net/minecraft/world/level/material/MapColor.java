// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.material;

/** A map colour, by its index (the stand-in draws no maps, so no RGB value is kept). */
public class MapColor
{
    public static final MapColor f_283743_ = new MapColor(1);
    public static final MapColor f_283748_ = new MapColor(2);
    public static final MapColor f_283750_ = new MapColor(3);
    public static final MapColor f_283779_ = new MapColor(4);
    public static final MapColor f_283818_ = new MapColor(5);
    public static final MapColor f_283869_ = new MapColor(6);
    public static final MapColor f_283889_ = new MapColor(7);
    public static final MapColor f_283919_ = new MapColor(8);
    public static final MapColor f_283927_ = new MapColor(9);

    private final int id;

    private MapColor(int id)
    {
        this.id = id;
    }
}
