package fr.veldelio.voile.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rendu des créatures en blocs : zéro texture à dessiner, le bloc
 * fournit la matière.
 */
public final class BlockSculpture {

    private BlockSculpture() {}

    /** Dessine un cube de {@code size}, centré en x/z et posé à la hauteur y. */
    public static void cube(PoseStack pose, MultiBufferSource buffer, BlockState state,
                            double x, double y, double z, float size, int light) {
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        pose.m_85836_();
        // The half-size offset centres the cube on x and z, since a block model fills 0 to 1
        // before scaling. For example, size 0.52 at x 0.34 spans 0.08 to 0.60.
        pose.m_85837_(x - size / 2.0, y, z - size / 2.0);
        pose.m_85841_(size, size, size);
        dispatcher.m_110912_(state, pose, buffer, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /** Variante tournée de {@code spinDegrees} autour de l'axe vertical passant par son centre. */
    public static void cube(PoseStack pose, MultiBufferSource buffer, BlockState state,
                            double x, double y, double z, float size, int light, float spinDegrees) {
        pose.m_85836_();
        pose.m_85837_(x, y + size / 2.0, z);
        pose.m_252781_(Axis.f_252436_.m_252977_(spinDegrees));
        // Drawing at minus half the size puts the pivot chosen above at the cube's centre, so the
        // spin turns it in place instead of swinging it around a corner.
        cube(pose, buffer, state, 0, -size / 2.0, 0, size, light);
        pose.m_85849_();
    }
}
