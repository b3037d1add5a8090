// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers
{
    /** BLAZE */
    public static final ModelLayerLocation f_171270_ = main("blaze");
    /** CAVE_SPIDER */
    public static final ModelLayerLocation f_171245_ = main("cave_spider");
    /** GHAST */
    public static final ModelLayerLocation f_171150_ = main("ghast");
    /** SILVERFISH */
    public static final ModelLayerLocation f_171235_ = main("silverfish");
    /** SLIME */
    public static final ModelLayerLocation f_171242_ = main("slime");
    /** ZOMBIE */
    public static final ModelLayerLocation f_171223_ = main("zombie");
    /** ZOMBIE_INNER_ARMOR */
    public static final ModelLayerLocation f_171226_ = new ModelLayerLocation(new ResourceLocation("minecraft", "zombie"), "inner_armor");
    /** ZOMBIE_OUTER_ARMOR */
    public static final ModelLayerLocation f_171227_ = new ModelLayerLocation(new ResourceLocation("minecraft", "zombie"), "outer_armor");

    private static ModelLayerLocation main(String name)
    {
        return new ModelLayerLocation(new ResourceLocation("minecraft", name), "main");
    }
}
