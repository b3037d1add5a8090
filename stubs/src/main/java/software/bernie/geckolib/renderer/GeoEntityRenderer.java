// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/** GeckoLib entity renderer; draws nothing, the texture comes from the model. */
public class GeoEntityRenderer<T extends Entity & GeoEntity> extends EntityRenderer<T>
{
    protected final DefaultedEntityGeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, DefaultedEntityGeoModel<T> model)
    {
        super(context);
        this.model = model;
    }

    @Override
    public ResourceLocation m_5478_(T animatable)
    {
        return model.getTextureResource(animatable);
    }
}
