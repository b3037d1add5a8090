/*
 * Draws nine curse entities as groups of block cubes placed through BlockSculpture instead of
 * textured models. Every renderer extends a shared base, which stores a size given at construction
 * and reports the block atlas as the texture. Each frame a renderer reads one value from its
 * entity, such as a ratio, a flag, a phase or a count. It opens a pose scope and usually turns it
 * by the entity's facing angle. It then places cubes whose position, size, angle or light depend
 * on that value and on a time made from the entity's tick field plus the partial tick. Finally it
 * closes the scope and calls the base renderer.
 */
package fr.veldelio.voile.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.veldelio.voile.entity.curse.Aiguille;
import fr.veldelio.voile.entity.curse.Choeur;
import fr.veldelio.voile.entity.curse.Cierge;
import fr.veldelio.voile.entity.curse.Deuil;
import fr.veldelio.voile.entity.curse.Fossoyeur;
import fr.veldelio.voile.entity.curse.Glaneur;
import fr.veldelio.voile.entity.curse.Meule;
import fr.veldelio.voile.entity.curse.Ossuaire;
import fr.veldelio.voile.entity.curse.Ronce;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Curse entities drawn as sculptures of block cubes rather than textured models.
 */
public final class SculptedCurseRenderers {

    /**
     * Shared by every renderer in the family through the base class's texture method.
     */
    private static final ResourceLocation ATLAS =
            new ResourceLocation("textures/atlas/blocks.png");

    private SculptedCurseRenderers() {}

    /** Shared plumbing for the whole family. */
    private abstract static class Sculpted<T extends Entity> extends EntityRenderer<T> {

        /**
         * The shadow argument is written to the inherited field; the subclasses pass values from
         * 0.3 to 0.8.
         */
        Sculpted(EntityRendererProvider.Context ctx, float shadow) {
            super(ctx);
            this.f_114477_ = shadow;
        }

        /**
         * One texture for the whole family, because all the cubes sample block textures.
         */
        @Override
        public ResourceLocation m_5478_(T entity) {
            return ATLAS;
        }
    }

    /** Cierge — a candle with a wick, its flame swelling with the feed ratio. */
    public static class CiergeRenderer extends Sculpted<Cierge> {

        private static final BlockState CIRE = Blocks.f_50453_.m_49966_();
        private static final BlockState MECHE = Blocks.f_50734_.m_49966_();
        private static final BlockState FLAMME = Blocks.f_50701_.m_49966_();

        public CiergeRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.3f);
        }

        @Override
        public void m_7392_(Cierge entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Read once per frame, then used for both the flame's size and its light.
            float fed = entity.fedRatio();
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            BlockSculpture.cube(pose, buffer, CIRE, 0, 0.0, 0, 0.42f, light);
            BlockSculpture.cube(pose, buffer, CIRE, 0, 0.4, 0, 0.34f, light);

            // flicker shifts only the flame's height, so the wax and the wick stay still.
            float flicker = Mth.m_14031_((entity.f_19797_ + partial) * 0.35f) * 0.02f;
            BlockSculpture.cube(pose, buffer, MECHE, 0, 0.72, 0, 0.14f, light);
            // The flame grows with the feed ratio and is full bright while fed.
            float size = 0.16f + fed * 0.26f;
            // The test is strict, so a ratio of exactly zero falls back to world light.
            int glow = fed > 0.0f ? 0x00F000F0 : light;
            // The flame's angle argument advances by 2 per tick, so it keeps turning even when
            // unfed.
            BlockSculpture.cube(pose, buffer, FLAMME, 0, 0.84 + flicker, 0, size, glow,
                    (entity.f_19797_ + partial) * 2.0f);

            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /** Ronce — a stump under moss with six thorns around it. */
    public static class RonceRenderer extends Sculpted<Ronce> {

        private static final BlockState SOUCHE = Blocks.f_220833_.m_49966_();
        private static final BlockState MOUSSE = Blocks.f_152544_.m_49966_();
        private static final BlockState EPINE = Blocks.f_50703_.m_49966_();

        public RonceRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.5f);
        }

        @Override
        public void m_7392_(Ronce entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Ronce applies no facing turn; the ring of thorns is placed directly in the entity's
            // frame.
            float density = entity.tetherRatio();
            pose.m_85836_();
            BlockSculpture.cube(pose, buffer, SOUCHE, 0, 0.0, 0, 0.78f, light);
            BlockSculpture.cube(pose, buffer, MOUSSE, 0, 0.62, 0, 0.52f, light);
            float breathe = Mth.m_14031_((entity.f_19797_ + partial) * 0.08f) * 0.03f;
            for (int i = 0; i < 6; i++) {
                // Six angles at 60-degree steps. For example, i=1 gives 1.047 radians, which puts
                // the thorn at x 0.17, z 0.294 on the 0.34 circle.
                float a = (float) (Math.PI * 2.0 * i / 6.0);
                double x = Math.cos(a) * 0.34;
                double z = Math.sin(a) * 0.34;
                // Thorns rise with the tether ratio.
                double lift = 0.45 + density * 0.55 + breathe;
                BlockSculpture.cube(pose, buffer, EPINE, x, lift, z, 0.16f, light);
            }
            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /** Fossoyeur — a tall figure of earth and slate with swinging arms. */
    public static class FossoyeurRenderer extends Sculpted<Fossoyeur> {

        private static final BlockState TERRE = Blocks.f_152549_.m_49966_();
        private static final BlockState ARDOISE = Blocks.f_152559_.m_49966_();
        private static final BlockState TETE = Blocks.f_220844_.m_49966_();

        public FossoyeurRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.7f);
        }

        @Override
        public void m_7392_(Fossoyeur entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            // Arm sway follows the walk animation.
            float sway = Mth.m_14031_(entity.f_267362_.m_267590_(partial) * 0.6f)
                    * entity.f_267362_.m_267711_(partial) * 0.25f;

            BlockSculpture.cube(pose, buffer, TERRE, 0, 0.0, 0, 1.05f, light);
            BlockSculpture.cube(pose, buffer, ARDOISE, 0, 1.0, 0, 0.9f, light);
            BlockSculpture.cube(pose, buffer, TETE, 0, 1.85, 0, 0.55f, light);
            // Arms at the sides, moving opposite each other with the sway.
            BlockSculpture.cube(pose, buffer, ARDOISE, 0.62, 1.15 + sway, 0, 0.34f, light);
            BlockSculpture.cube(pose, buffer, ARDOISE, -0.62, 1.15 - sway, 0, 0.34f, light);

            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /**
     * Ossuaire — a block of bone around a heart. When open, four bones spread out and the
     * heart grows and glows.
     */
    public static class OssuaireRenderer extends Sculpted<Ossuaire> {

        private static final BlockState OS = Blocks.f_50453_.m_49966_();
        private static final BlockState COEUR = Blocks.f_50699_.m_49966_();

        public OssuaireRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.6f);
        }

        @Override
        public void m_7392_(Ossuaire entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            boolean open = entity.isOpen();
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            // The bones spread and tremble only while open.
            float spread = open ? 0.28f + Mth.m_14031_((entity.f_19797_ + partial) * 0.4f) * 0.05f : 0.0f;
            // The heart is drawn first: 0.3 with world light when closed, 0.55 at full bright when
            // open.
            BlockSculpture.cube(pose, buffer, COEUR, 0, 0.45, 0, open ? 0.55f : 0.3f,
                    open ? 0x00F000F0 : light);
            BlockSculpture.cube(pose, buffer, OS, 0, 0.0, 0, 0.9f, light);
            // The four side bones sit at ±0.38 on x and on z and are pushed outward by spread.
            // When open, that is about 0.66 from the centre before the tremble.
            BlockSculpture.cube(pose, buffer, OS, 0.38 + spread, 0.7, 0, 0.44f, light);
            BlockSculpture.cube(pose, buffer, OS, -0.38 - spread, 0.7, 0, 0.44f, light);
            BlockSculpture.cube(pose, buffer, OS, 0, 0.7, 0.38 + spread, 0.44f, light);
            BlockSculpture.cube(pose, buffer, OS, 0, 0.7, -0.38 - spread, 0.44f, light);

            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /** Aiguille — a tapering needle; its tip rises, grows and glows with the aim ratio. */
    public static class AiguilleRenderer extends Sculpted<Aiguille> {

        private static final BlockState TIGE = Blocks.f_152555_.m_49966_();
        private static final BlockState POINTE = Blocks.f_152490_.m_49966_();

        public AiguilleRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.3f);
        }

        @Override
        public void m_7392_(Aiguille entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            float aim = entity.aimRatio();
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            BlockSculpture.cube(pose, buffer, TIGE, 0, 0.0, 0, 0.34f, light);
            // Five tapering tiers: i=1 is at 0.3 with size 0.25, and i=5 is at 1.5 with size 0.13,
            // each step 0.03 smaller.
            for (int i = 1; i <= 5; i++) {
                BlockSculpture.cube(pose, buffer, TIGE, 0, 0.3 * i, 0, 0.28f - i * 0.03f, light);
            }
            // The tip spins faster as the aim ratio grows.
            float spin = (entity.f_19797_ + partial) * (4.0f + aim * 30.0f);
            int glow = aim > 0.0f ? 0x00F000F0 : light;
            // The tip rises from 1.9 to 2.04 and grows from 0.18 to 0.30 as aim goes from 0 to 1.
            BlockSculpture.cube(pose, buffer, POINTE, 0, 1.9 + aim * 0.14, 0,
                    0.18f + aim * 0.12f, glow, spin);
            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /** Deuil — a still, draped figure; it only breathes. */
    public static class DeuilRenderer extends Sculpted<Deuil> {

        private static final BlockState DRAP = Blocks.f_50505_.m_49966_();
        private static final BlockState OMBRE = Blocks.f_50723_.m_49966_();

        public DeuilRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.8f);
        }

        @Override
        public void m_7392_(Deuil entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            // A slow breathing rise and fall of the upper body.
            double breathe = Mth.m_14031_((entity.f_19797_ + partial) * 0.045f) * 0.09;
            BlockSculpture.cube(pose, buffer, DRAP, 0, 0.0, 0, 1.2f, light);
            BlockSculpture.cube(pose, buffer, DRAP, 0, 1.1 + breathe, 0, 1.0f, light);
            BlockSculpture.cube(pose, buffer, OMBRE, 0, 1.95 + breathe, 0, 0.68f, light);

            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /** Glaneur — a small stooped gatherer; its glowing sack grows with the load ratio. */
    public static class GlaneurRenderer extends Sculpted<Glaneur> {

        private static final BlockState CORPS = Blocks.f_220864_.m_49966_();
        private static final BlockState BRAS = Blocks.f_220835_.m_49966_();
        private static final BlockState BOURSE = Blocks.f_50074_.m_49966_();

        public GlaneurRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.35f);
        }

        @Override
        public void m_7392_(Glaneur entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            float load = entity.loadRatio();
            // step is computed once and applied with opposite signs to the two arms.
            float step = Mth.m_14031_((entity.f_19797_ + partial) * 0.4f) * 0.06f;
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            // The body leans forward, more so as the load grows.
            pose.m_85836_();
            // The lean pivots around height 0.3 rather than the feet. The code moves up, rotates
            // by 18 degrees (28 at load 1), then moves back down.
            pose.m_85837_(0, 0.3, 0);
            pose.m_252781_(Axis.f_252529_.m_252977_(18.0f + load * 10.0f));
            pose.m_85837_(0, -0.3, 0);
            BlockSculpture.cube(pose, buffer, CORPS, 0, 0.16, 0, 0.52f, light);
            BlockSculpture.cube(pose, buffer, CORPS, 0, 0.62, 0, 0.30f, light);
            // Closes the lean scope before the arms are placed.
            pose.m_85849_();

            BlockSculpture.cube(pose, buffer, BRAS, -0.3, 0.34 + step, 0, 0.16f, light);
            BlockSculpture.cube(pose, buffer, BRAS, 0.3, 0.34 - step, 0, 0.16f, light);
            // The sack appears only when load is above zero. Its size is 0.14 plus load*0.28, so
            // 0.42 at load 1. It sits behind the body at z -0.3 and is always full bright.
            if (load > 0.0f) {
                float size = 0.14f + load * 0.28f;
                BlockSculpture.cube(pose, buffer, BOURSE, 0, 0.1, -0.3, size, 0x00F000F0);
            }
            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /**
     * Meule — a spinning wheel. In phase 1 it shakes; in phase 3 it sinks, tilts and shows a
     * glowing crack at its hub.
     */
    public static class MeuleRenderer extends Sculpted<Meule> {

        private static final BlockState ROUE = Blocks.f_50387_.m_49966_();
        private static final BlockState MOYEU = Blocks.f_50734_.m_49966_();
        private static final BlockState FISSURE = Blocks.f_50450_.m_49966_();

        public MeuleRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.6f);
        }

        @Override
        public void m_7392_(Meule entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Only phases 1 and 3 change the pose; any other phase draws the plain upright wheel.
            int phase = entity.phase();
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            // Phase 1 shakes sideways; phase 3 sinks a little and tilts onto its side.
            if (phase == 1) {
                float shake = Mth.m_14031_((entity.f_19797_ + partial) * 2.2f) * 0.05f;
                // The shake moves the wheel along x only, before it is raised, so the whole wheel
                // slides sideways.
                pose.m_85837_(shake, 0, 0);
            } else if (phase == 3) {
                // Phase 3 sinks the wheel 0.12 and then tilts it 24 degrees before the hub is
                // raised, so the tilt also swings the raised hub.
                pose.m_85837_(0, -0.12, 0);
                pose.m_252781_(Axis.f_252403_.m_252977_(24.0f));
            }

            // Raise the wheel's centre and spin it about the X axis.
            pose.m_85837_(0, 0.6, 0);
            // Each unit of spin is 40 degrees of wheel rotation.
            pose.m_252781_(Axis.f_252529_.m_252977_(entity.spin() * 40.0f));
            for (int i = 0; i < 8; i++) {
                // Eight rim cubes are placed every 45 degrees on a 0.46 circle in the y-z plane.
                // For example, i=2 gives y 0.46, z 0.
                double a = i * Math.PI * 2.0 / 8.0;
                BlockSculpture.cube(pose, buffer, ROUE, 0, Math.sin(a) * 0.46, Math.cos(a) * 0.46,
                        0.34f, light);
            }
            BlockSculpture.cube(pose, buffer, MOYEU, 0, 0.0, 0, 0.34f, light);
            // In phase 3 a 0.4 crack cube is drawn around the 0.34 hub at the same centre, always
            // full bright.
            if (phase == 3) {
                BlockSculpture.cube(pose, buffer, FISSURE, 0, 0.0, 0, 0.4f, 0x00F000F0);
            }
            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }

    /** Choeur — a stacked column circled by one glowing shard per voice. */
    public static class ChoeurRenderer extends Sculpted<Choeur> {

        private static final BlockState CORPS = Blocks.f_152559_.m_49966_();
        private static final BlockState VOIX = Blocks.f_152490_.m_49966_();

        public ChoeurRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, 0.3f);
        }

        @Override
        public void m_7392_(Choeur entity, float yaw, float partial, PoseStack pose,
                            MultiBufferSource buffer, int light) {
            // Clamping to 1 means at least one shard is drawn, and the later division by voices
            // never divides by zero, even if the entity reports 0 or a negative count.
            int voices = Math.max(1, entity.voices());
            float time = entity.f_19797_ + partial;
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    180.0f - Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));

            BlockSculpture.cube(pose, buffer, CORPS, 0, 0.0, 0, 0.36f, light);
            BlockSculpture.cube(pose, buffer, CORPS, 0, 0.34, 0, 0.30f, light);
            BlockSculpture.cube(pose, buffer, CORPS, 0, 0.62, 0, 0.24f, light);
            // One shard per voice, circling above the column and bobbing.
            for (int i = 0; i < voices; i++) {
                // The shards are spaced 2π/voices apart, so 4 voices gives 90-degree steps, and
                // all of them orbit together at 0.06 radians per tick.
                double a = time * 0.06 + i * Math.PI * 2.0 / voices;
                // Each shard's bob is offset by i radians, so the shards do not rise and fall in
                // step.
                double bob = Math.sin(time * 0.12 + i) * 0.05;
                BlockSculpture.cube(pose, buffer, VOIX, Math.cos(a) * 0.28, 0.94 + bob,
                        Math.sin(a) * 0.28, 0.14f, 0x00F000F0);
            }
            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffer, light);
        }
    }
}
