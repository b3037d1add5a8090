// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity>
{
    /** create(context) */
    EntityRenderer<T> m_174009_(Context context);

    class Context
    {
        private final ModelManager modelManager = new ModelManager();

        /** bakeLayer(layer) */
        public ModelPart m_174023_(ModelLayerLocation layer)
        {
            return new ModelPart();
        }

        /** getModelManager() */
        public ModelManager m_266367_()
        {
            return modelManager;
        }
    }
}
