// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoEntity;

/** Model whose geometry, animation and texture paths all derive from one asset name. */
public class DefaultedEntityGeoModel<T extends GeoEntity>
{
    private final ResourceLocation assetSubpath;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath)
    {
        this.assetSubpath = assetSubpath;
    }

    public ResourceLocation getTextureResource(T animatable)
    {
        return new ResourceLocation(assetSubpath.m_135827_(), "textures/entity/" + assetSubpath.m_135815_() + ".png");
    }
}
