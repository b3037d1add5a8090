/*
 * Draws two late bosses on the client. The Roi des Cendres renderer builds its figure from block
 * cubes through BlockSculpture and returns the block atlas as its texture. Each frame it reads the
 * entity's molten flag and tick field, and these choose block states, sizes, heights and light.
 * The Envers renderer draws a humanoid model with an armour layer. Before each frame it copies the
 * entity's mirrored colour into that model, which then darkens its vertex colour toward that tint.
 */
package fr.veldelio.voile.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.veldelio.voile.entity.boss.Envers;
import fr.veldelio.voile.entity.boss.RoiDesCendres;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/** Sculpted and tinted renderers for the late bosses. */
public final class LateBossRenderers {

    /**
     * Every Roi cube samples block textures, so the block atlas is the texture this renderer
     * reports.
     */
    private static final ResourceLocation ATLAS =
            new ResourceLocation("textures/atlas/blocks.png");

    private LateBossRenderers() {}

    /** Roi des Cendres — a throne of ash, a circling crown, two braziers. */
    public static class RoiRenderer extends EntityRenderer<RoiDesCendres> {

        /**
         * Block states are fetched once when the class loads, and every frame reuses them.
         */
        private static final BlockState SOCLE = Blocks.f_50730_.m_49966_();
        private static final BlockState CENDRE = Blocks.f_50137_.m_49966_();
        private static final BlockState BRAISE = Blocks.f_50450_.m_49966_();
        private static final BlockState COURONNE = Blocks.f_50701_.m_49966_();

        public RoiRenderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.f_114477_ = 1.1f;
        }

        @Override
        public ResourceLocation m_5478_(RoiDesCendres e) {
            return ATLAS;
        }

        @Override
        public void m_7392_(RoiDesCendres entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            boolean molten = entity.isMolten();
            // Animation time is the entity's tick field plus the partial tick, so motion stays
            // smooth between ticks.
            float t = entity.f_19797_ + partial;
            // Opens a pose scope that is closed just before the super call, so the turn and every
            // cube placement stay local to this entity.
            pose.m_85836_();
            // Turns the whole sculpture by 180 degrees minus an angle blended from two entity
            // fields by the partial tick, so every cube below shares one facing.
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            // Throne of ash — a wider plinth and two tiers above it.
            BlockSculpture.cube(pose, buffer, SOCLE, 0, 0.0, 0, 1.3f, light);
            // The tiers narrow upward: a 1.3 plinth at 0, then 1.0 at 1.2, then 0.66 at 2.1.
            BlockSculpture.cube(pose, buffer, CENDRE, 0, 1.2, 0, 1.0f, light);
            BlockSculpture.cube(pose, buffer, CENDRE, 0, 2.1, 0, 0.66f, light);

            // Two braziers at the sides, bobbing opposite each other; full bright when molten.
            float pulse = 0.02f * Mth.m_14031_(t * 0.12f);
            // pulse is added on this side and subtracted on the other, so the two braziers always
            // move in opposite directions by the same amount.
            BlockSculpture.cube(pose, buffer, BRAISE, 0.55, 0.6 + pulse, 0, 0.26f,
                    molten ? 0x00F000F0 : light);
            BlockSculpture.cube(pose, buffer, BRAISE, -0.55, 0.6 - pulse, 0, 0.26f,
                    molten ? 0x00F000F0 : light);

            // The crown — three circling cubes that rise, grow and turn gold when molten.
            float lift = molten ? 0.3f : 0.02f;
            // The crown sits at 2.5 plus lift, which gives 2.52 normally and 2.8 when molten; the
            // cubes grow from 0.18 to 0.28.
            float size = molten ? 0.28f : 0.18f;
            int glow = molten ? 0x00F000F0 : light;
            for (int i = 0; i < 3; i++) {
                // The angle for cube i is a shared base of t*0.05 radians plus i times 120
                // degrees, so the three cubes stay evenly spaced. At t=0 they sit at 0, 2.09 and
                // 4.19 radians.
                double a = t * 0.05 + i * Math.PI * 2.0 / 3.0;
                // The orbit radius is 0.42. The same angle, converted to degrees, is passed as the
                // final argument, so each cube's own turn follows its place on the circle.
                BlockSculpture.cube(pose, buffer, molten ? COURONNE : CENDRE,
                        Math.cos(a) * 0.42, 2.5 + lift, Math.sin(a) * 0.42, size, glow,
                        (float) Math.toDegrees(a));
            }
            pose.m_85849_();
            // Called after the scope is closed, so the base renderer works from the unmodified
            // pose.
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /** Envers — a dark humanoid silhouette tinted by its mirrored colour. */
    public static class EnversRenderer
            extends HumanoidMobRenderer<Envers, HumanoidModel<Envers>> {

        private static final ResourceLocation ZOMBIE =
                new ResourceLocation("textures/entity/zombie/zombie.png");

        public EnversRenderer(EntityRendererProvider.Context ctx) {
            // The zombie-shaped Model is built first and becomes the renderer's model; 0.5 is
            // passed as the third constructor argument.
            super(ctx, new Model(ctx), 0.5f);
            // Armor layer with the inner and outer armor models.
            this.m_115326_(new HumanoidArmorLayer<>(this,
                    new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171226_)),
                    new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171227_)),
                    ctx.m_266367_()));
        }

        @Override
        public ResourceLocation m_5478_(Envers e) {
            return ZOMBIE;
        }

        @Override
        public void m_7392_(Envers entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Only a Model carries a tint, and the pattern check skips any other model. The
            // assignment runs every frame because one model instance serves every Envers this
            // renderer draws.
            if (this.m_7200_() instanceof Model model) {
                model.tint = entity.mirrored().rgb();
            }
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }

        /** Zombie-shaped model whose colour is darkened toward the current tint. */
        private static class Model extends HumanoidModel<Envers> {
            /**
             * This default tint is used until the first frame copies a real colour in.
             */
            private Vector3f tint = new Vector3f(0.06f, 0.05f, 0.09f);

            Model(EntityRendererProvider.Context ctx) {
                super(ctx.m_174023_(ModelLayers.f_171223_));
            }

            @Override
            public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight,
                                int overlay, float r, float g, float b, float a) {
                // The incoming r, g and b are ignored and only alpha is kept. Each channel is 0.05
                // (blue 0.08) plus a quarter of the tint. A white tint (1,1,1) gives 0.30, 0.30,
                // 0.33, and the default gives about 0.065, 0.0625, 0.1025.
                super.m_7695_(pose, buffer, packedLight, overlay,
                        0.05f + tint.x * 0.25f,
                        0.05f + tint.y * 0.25f,
                        0.08f + tint.z * 0.25f, a);
            }
        }
    }
}
