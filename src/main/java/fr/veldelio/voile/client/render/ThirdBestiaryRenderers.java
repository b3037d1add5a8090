package fr.veldelio.voile.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.veldelio.voile.entity.curse.Echafaud;
import fr.veldelio.voile.entity.curse.Orfevre;
import fr.veldelio.voile.entity.curse.Sablier;
import fr.veldelio.voile.entity.curse.Vitrail;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sculpted renderers for the orfèvre, sablier, échafaud and vitrail. Each is
 * built from {@link BlockSculpture} cubes of real block states placed on the
 * entity's pose stack and animated from its tick count.
 */
public final class ThirdBestiaryRenderers {

    /**
     * Holder for the nested renderer classes; never instantiated.
     */
    private ThirdBestiaryRenderers() {}

    /**
     * Every part of these renderers is a block state cube, so one shared block atlas path serves
     * as the texture for all of them.
     */
    private static final ResourceLocation ATLAS =
            new ResourceLocation("textures/atlas/blocks.png");

    /**
     * Common base: it stores the shadow size each subclass passes in and reports ATLAS for every
     * entity.
     */
    private abstract static class Sculpted<T extends Entity>
            extends EntityRenderer<T> {

        Sculpted(EntityRendererProvider.Context ctx, float shadow) {
            super(ctx);
            // Receives the per-renderer shadow argument, from 0.35 for the sablier up to 0.55 for
            // the échafaud.
            this.f_114477_ = shadow;
        }

        @Override
        public ResourceLocation m_5478_(T entity) {
            return ATLAS;
        }
    }

    // =====================================================================
    // Orfèvre — artisan with a swinging working arm over a glowing block
    // =====================================================================

    public static class OrfevreRenderer extends Sculpted<Orfevre> {

        private static final BlockState CUIVRE = Blocks.f_152573_.m_49966_();
        private static final BlockState TABLIER =
                Blocks.f_50734_.m_49966_();
        private static final BlockState OR = Blocks.f_152600_.m_49966_();
        private static final BlockState FER = Blocks.f_50075_.m_49966_();

        public OrfevreRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.4f);
        }

        @Override
        public void m_7392_(Orfevre entity, float yRot, float partial, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180f
                    - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            // Animation clock for the sine below: at 0.11 per tick one full swing takes about 57
            // ticks (2π / 0.11).
            float t = (entity.f_19797_ + partial) * 0.11f;

            // Apron base and body.
            BlockSculpture.cube(pose, buffers, TABLIER, 0, 0.00, 0, 0.62f, light);
            BlockSculpture.cube(pose, buffers, CUIVRE, 0, 0.58, 0, 0.54f, light);

            // Glowing piece held at chest height, always full bright.
            BlockSculpture.cube(pose, buffers, OR, 0, 1.10, 0, 0.36f, 15728880);

            // Working arm rising and falling with the animation counter.
            double arm = 0.20 + 0.18 * Math.sin(t);
            // arm runs from 0.02 to 0.38. This segment moves by only 0.4 of that while the two
            // below move by all of it, so the arm bends as it lifts: the block at x 0.44 goes from
            // 1.04 to 1.40.
            BlockSculpture.cube(pose, buffers, CUIVRE, 0.34, 0.72 + arm * 0.4, 0, 0.20f, light);
            BlockSculpture.cube(pose, buffers, FER, 0.44, 1.02 + arm, 0, 0.30f, light);
            BlockSculpture.cube(pose, buffers, TABLIER, 0.44, 0.86 + arm, 0, 0.12f, light);

            // The other arm, resting low.
            BlockSculpture.cube(pose, buffers, CUIVRE, -0.32, 0.62, 0, 0.18f, light);

            // Matches the m_85836_ call at the top; every cube and rotation above must stay
            // between the two.
            pose.m_85849_();
            super.m_7392_(entity, yRot, partial, pose, buffers, light);
        }
    }

    // =====================================================================
    // Sablier — hourglass whose sand runs down as it matures
    // =====================================================================

    public static class SablierRenderer extends Sculpted<Sablier> {

        private static final BlockState VERRE = Blocks.f_50058_.m_49966_();
        private static final BlockState SABLE =
                Blocks.f_49992_.m_49966_();
        private static final BlockState MONTURE =
                Blocks.f_152559_.m_49966_();

        public SablierRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.35f);
        }

        @Override
        public void m_7392_(Sablier entity, float yRot, float partial, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            // Maturity moves the sand from the top chamber to the bottom one
            // and speeds up the spin.
            float fall = entity.maturite();

            // Spin rate grows with fall: 0.6 per tick at fall 0 and 5.6 at fall 1, about nine
            // times faster. The sablier takes no body yaw, so this spin is its only rotation.
            float spin = (entity.f_19797_ + partial) * (0.6f + fall * 5.0f);
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(spin));

            // Frame: bottom and top caps.
            BlockSculpture.cube(pose, buffers, MONTURE, 0, 0.00, 0, 0.56f, light);
            BlockSculpture.cube(pose, buffers, MONTURE, 0, 1.72, 0, 0.56f, light);

            // Two chambers of glass.
            float top = 0.42f * (1 - fall) + 0.06f;
            // top + bottom is always 0.54, so sand only moves between the chambers: fall 0 gives
            // 0.48 and 0.06, and fall 1 gives 0.06 and 0.48.
            float bottom = 0.42f * fall + 0.06f;
            BlockSculpture.cube(pose, buffers, VERRE, 0, 0.95, 0, 0.50f, light);
            BlockSculpture.cube(pose, buffers, VERRE, 0, 0.30, 0, 0.50f, light);

            // Sand: what is left up top, what has already fallen pools below.
            BlockSculpture.cube(pose, buffers, SABLE, 0, 1.34 - top, 0, top, 15728880);
            // The upper sand's y of 1.34 - top climbs from 0.86 at fall 0 to 1.28 at fall 1 as it
            // shrinks. The pooled sand keeps a fixed y of 0.32 and only grows. Both stay full
            // bright.
            BlockSculpture.cube(pose, buffers, SABLE, 0, 0.32, 0, bottom, 15728880);

            // Waist joint between the chambers.
            BlockSculpture.cube(pose, buffers, MONTURE, 0, 0.84, 0, 0.16f, light);

            pose.m_85849_();
            super.m_7392_(entity, yRot, partial, pose, buffers, light);
        }
    }

    // =====================================================================
    // Échafaud — scaffolding that sways slowly from side to side
    // =====================================================================

    public static class EchafaudRenderer extends Sculpted<Echafaud> {

        private static final BlockState POUTRE = Blocks.f_50049_.m_49966_();
        private static final BlockState LIEN = Blocks.f_50184_.m_49966_();
        private static final BlockState TETE = Blocks.f_50137_.m_49966_();

        public EchafaudRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.55f);
        }

        @Override
        public void m_7392_(Echafaud entity, float yRot, float partial, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(180f
                    - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            // A slow sway the whole frame leans with.
            float creak = (entity.f_19797_ + partial) * 0.06f;
            // This tilt is applied after the yaw, so it leans in the entity's own frame. It
            // reaches ±3.5 at the sine peaks, with one full sway every 2π / 0.06 ≈ 105 ticks.
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(creak) * 3.5f));

            // Four corner posts, four segments high.
            double[] xs = {-0.30, 0.30};
            double[] zs = {-0.30, 0.30};
            for (double x : xs) {
                for (double z : zs) {
                    for (int lvl = 0; lvl < 4; lvl++) {
                        // Segments sit at y 0, 0.48, 0.96 and 1.44; 2 × 2 corners × 4 levels gives
                        // 16 cubes.
                        BlockSculpture.cube(pose, buffers, POUTRE, x, lvl * 0.48, z,
                                0.20f, light);
                    }
                }
            }
            // Cross boards, front and back, on two levels.
            for (int lvl = 1; lvl <= 2; lvl++) {
                // Boards sit at y 0.62 and 1.24, one on each side of z.
                BlockSculpture.cube(pose, buffers, LIEN, 0, lvl * 0.62, -0.30, 0.62f, light);
                BlockSculpture.cube(pose, buffers, LIEN, 0, lvl * 0.62, 0.30, 0.62f, light);
            }
            // Head block on top.
            BlockSculpture.cube(pose, buffers, TETE, 0, 1.94, 0, 0.44f, light);

            pose.m_85849_();
            super.m_7392_(entity, yRot, partial, pose, buffers, light);
        }
    }

    // =====================================================================
    // Vitrail — a column of stained glass panes between lead blocks
    // =====================================================================

    public static class VitrailRenderer extends Sculpted<Vitrail> {

        private static final BlockState PLOMB =
                Blocks.f_152555_.m_49966_();
        private static final BlockState[] TEINTES = {
                Blocks.f_50203_.m_49966_(),
                Blocks.f_50210_.m_49966_(),
                Blocks.f_50214_.m_49966_(),
                Blocks.f_50204_.m_49966_(),
        };

        public VitrailRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.45f);
        }

        @Override
        public void m_7392_(Vitrail entity, float yRot, float partial, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            pose.m_85836_();
            // Slow constant spin.
            float age = entity.f_19797_ + partial;
            // 1.1 per tick with no body yaw, so the column ignores the entity's facing.
            pose.m_252781_(Axis.f_252436_.m_252977_(age * 1.1f));

            // Frame: a lead block top and bottom, the panes standing between.
            BlockSculpture.cube(pose, buffers, PLOMB, 0, 0.00, 0, 0.50f, light);
            // Panes rise 0.26 apart, from y 0.44 to 1.74, and narrow by 0.03 each, from 0.46 to
            // 0.31; all are full bright.
            for (int i = 0; i < 6; i++) {
                // Six panes cycle through four tints, shifted by m_19879_(); panes i and i + 4
                // always share a tint.
                BlockState teinte = TEINTES[(i + entity.m_19879_()) % TEINTES.length];
                // Adding i to the phase puts each pane out of step with its neighbours; each
                // drifts at most 0.05 along x.
                double sway = Mth.m_14031_(age * 0.04f + i) * 0.05;
                BlockSculpture.cube(pose, buffers, teinte, sway, 0.44 + i * 0.26, 0,
                        0.46f - i * 0.03f, 15728880);
            }
            // The top lead sits at 2.02, just above the last pane at 1.74.
            BlockSculpture.cube(pose, buffers, PLOMB, 0, 2.02, 0, 0.22f, light);

            pose.m_85849_();
            super.m_7392_(entity, yRot, partial, pose, buffers, light);
        }
    }
}
