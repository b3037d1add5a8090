package fr.veldelio.voile.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.veldelio.voile.entity.curse.Veilleur;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The veilleur — a stacked stone idol crowned with an eye. As the charge
 * builds, the eye spins faster, rises, grows and glows at full brightness.
 */
public class VeilleurRenderer extends EntityRenderer<Veilleur> {

    private static final BlockState SOCLE = Blocks.f_50734_.m_49966_();
    private static final BlockState CORPS = Blocks.f_50735_.m_49966_();
    private static final BlockState TETE = Blocks.f_50737_.m_49966_();
    private static final BlockState OEIL = Blocks.f_50074_.m_49966_();

    public VeilleurRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The shadow value is set directly, since this renderer does not go through the sculpted
        // base in ThirdBestiaryRenderers.
        this.f_114477_ = 0.6f;
    }

    @Override
    public void m_7392_(Veilleur entity, float yRot, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float charge = entity.chargeRatio();

        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_)));

        BlockSculpture.cube(pose, buffers, SOCLE, 0, 0.00, 0, 0.85f, light);
        BlockSculpture.cube(pose, buffers, CORPS, 0, 0.80, 0, 0.72f, light);
        BlockSculpture.cube(pose, buffers, TETE, 0, 1.45, 0, 0.60f, light);

        // The eye spins on its own axis; the spin quickens as the charge builds,
        // and the eye glows at full brightness while any charge is held.
        float spin = (entity.f_19797_ + partialTick) * (3.0f + charge * 26.0f);
        // At charge 0 the eye turns 3 per tick at y 2.10 with size 0.22. At charge 1 it turns 29
        // per tick at y 2.26 with size 0.32.
        double eyeY = 2.10 + charge * 0.16;
        // Any charge above zero switches to full bright at once; the glow does not scale with
        // charge.
        int eyeLight = charge > 0f ? 15728880 : light;
        BlockSculpture.cube(pose, buffers, OEIL, 0, eyeY, 0,
                0.22f + charge * 0.10f, eyeLight, spin);

        pose.m_85849_();
        super.m_7392_(entity, yRot, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(Veilleur entity) {
        // Same block atlas path that ThirdBestiaryRenderers uses, built anew on each call.
        return new ResourceLocation("textures/atlas/blocks.png");
    }
}
