// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; the stand-in draws nothing. */
public abstract class EntityRenderer<T extends Entity>
{
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context)
    {
    }

    /** render(entity, yaw, partialTick, pose, buffers, packedLight) */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight)
    {
    }

    /** getTextureLocation(entity) */
    public abstract ResourceLocation m_5478_(T entity);
}
