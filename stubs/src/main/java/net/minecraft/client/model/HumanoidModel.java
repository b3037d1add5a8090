// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** Biped model; setupAnim turns the head to the look angles. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T>
{
    /** head */
    public final ModelPart f_102808_ = new ModelPart();
    /** rightArm */
    public final ModelPart f_102811_ = new ModelPart();
    /** leftArm */
    public final ModelPart f_102812_ = new ModelPart();

    public HumanoidModel(ModelPart root)
    {
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha)
    {
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch)
    {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180f);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180f);
    }
}
