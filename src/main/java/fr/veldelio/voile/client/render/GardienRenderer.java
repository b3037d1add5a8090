package fr.veldelio.voile.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.veldelio.voile.entity.boss.GardienDuSeuil;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rendu du Gardien du seuil, assemblé à partir de blocs et orienté
 * selon la rotation du corps.
 */
public class GardienRenderer extends EntityRenderer<GardienDuSeuil> {

    private static final BlockState JAMBE = Blocks.f_152559_.m_49966_();
    private static final BlockState TORSE = Blocks.f_50735_.m_49966_();
    private static final BlockState EPAULES = Blocks.f_50737_.m_49966_();
    private static final BlockState TETE = Blocks.f_50734_.m_49966_();
    private static final BlockState BRAS = Blocks.f_50735_.m_49966_();
    private static final BlockState OR = Blocks.f_50074_.m_49966_();

    public GardienRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 1.2f;
    }

    @Override
    public void m_7392_(GardienDuSeuil boss, float yaw, float partial,
                       PoseStack pose, MultiBufferSource buffer, int light) {
        float charge = boss.chargeRatio();
        boolean open = boss.isCoreOpen();
        int phase = boss.phase();
        // Age includes partial ticks so the spinning cubes turn smoothly. The top cube turns 2
        // degrees per tick plus 3 per phase, which gives 8 at phase 2.
        float age = boss.f_19797_ + partial;

        pose.m_85836_();
        // Body yaw is interpolated between the previous and current tick by partial, and every
        // cube below is placed in this rotated frame.
        pose.m_252781_(Axis.f_252436_.m_252977_(180f - Mth.m_14189_(
                partial, boss.f_20884_, boss.f_20883_)));

        // Jambes.
        BlockSculpture.cube(pose, buffer, JAMBE, -0.34, 0, 0, 0.52f, light);
        BlockSculpture.cube(pose, buffer, JAMBE, 0.34, 0, 0, 0.52f, light);

        // Torse, épaules et tête.
        BlockSculpture.cube(pose, buffer, TORSE, 0, 0.95, 0, 1.05f, light);
        BlockSculpture.cube(pose, buffer, EPAULES, 0, 1.95, 0, 1.2f, light);
        BlockSculpture.cube(pose, buffer, TETE, 0, 2.6, 0, 0.7f, light);

        // Un bras immobile, l'autre qui se lève, grossit et s'illumine avec la charge.
        BlockSculpture.cube(pose, buffer, BRAS, -0.86, 1.25, 0, 0.46f, light);
        // At full charge the arm rises 1.45 and grows from 0.46 to 0.66; any charge above zero
        // draws it at full brightness.
        BlockSculpture.cube(pose, buffer, BRAS, 0.86, 1.25 + charge * 1.45, 0,
                0.46f + charge * 0.2f, charge > 0 ? 0xF000F0 : light);

        // Le noyau : petit et enfoncé ; ouvert, il avance, tourne et brille en pleine lumière.
        double heartZ = open ? -0.52 : -0.18;
        float heartSize = open ? 0.46f : 0.30f;
        int heartLight = open ? 0xF000F0 : light;
        // When open, the core spins 8 degrees per tick of age; when closed it stays still.
        BlockSculpture.cube(pose, buffer, OR, 0, 1.2, heartZ, heartSize, heartLight,
                open ? age * 8f : 0f);

        // Cube d'or au-dessus de la tête, tournant plus vite à chaque phase.
        BlockSculpture.cube(pose, buffer, OR, 0, 3.2, 0, 0.26f, 0xF000F0,
                age * (2f + phase * 3f));

        // This is restored before the base call so the body rotation does not reach what the base
        // renderer draws.
        pose.m_85849_();
        super.m_7392_(boss, yaw, partial, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(GardienDuSeuil entity) {
        // Le rendu ne passe que par des blocs : l'atlas des blocs suffit.
        return new ResourceLocation("textures/atlas/blocks.png");
    }
}
