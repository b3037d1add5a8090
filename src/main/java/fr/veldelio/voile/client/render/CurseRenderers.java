/*
 * Builds one MobRenderer per curse entity by reusing a vanilla model and texture and changing only
 * how they are drawn. Each model is an anonymous subclass whose m_7695_ override drops the
 * incoming r, g and b and passes fixed factors instead, keeping only the caller's alpha, so every
 * instance of a curse gets one constant tint. Each renderer's m_7546_ override passes factors to
 * m_85841_, some constant and some derived from the curse's state getters. Each m_5478_ returns
 * one of the shared texture constants, and the two humanoid curses also set limb angles in
 * m_6973_.
 */
package fr.veldelio.voile.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.veldelio.voile.entity.curse.Chuchoteur;
import fr.veldelio.voile.entity.curse.Machoire;
import fr.veldelio.voile.entity.curse.Nuee;
import fr.veldelio.voile.entity.curse.Pleureuse;
import fr.veldelio.voile.entity.curse.Rampant;
import fr.veldelio.voile.entity.curse.Rejeton;
import fr.veldelio.voile.entity.curse.Suaire;

import net.minecraft.client.model.BlazeModel;
import net.minecraft.client.model.GhastModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.SilverfishModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu des curses existantes, modèles vanilla teintés. */
public final class CurseRenderers {

    /**
     * Vanilla texture paths in the default namespace. ZOMBIE is shared by the Pleureuse and Suaire
     * renderers, and each other constant serves one renderer.
     */
    private static final ResourceLocation SLIME = new ResourceLocation("textures/entity/slime/slime.png");
    private static final ResourceLocation BLAZE = new ResourceLocation("textures/entity/blaze.png");
    private static final ResourceLocation CAVE_SPIDER = new ResourceLocation("textures/entity/spider/cave_spider.png");
    private static final ResourceLocation ZOMBIE = new ResourceLocation("textures/entity/zombie/zombie.png");
    private static final ResourceLocation SILVERFISH = new ResourceLocation("textures/entity/silverfish.png");
    private static final ResourceLocation GHAST = new ResourceLocation("textures/entity/ghast/ghast.png");

    private CurseRenderers() {}

    public static class RejetonRenderer extends MobRenderer<Rejeton, SlimeModel<Rejeton>> {
        public RejetonRenderer(EntityRendererProvider.Context ctx) {
            // The model is baked through the context from ModelLayers.f_171242_. The 0.4f after
            // the anonymous class is the MobRenderer constructor's third argument.
            super(ctx, new SlimeModel<Rejeton>(ctx.m_174023_(ModelLayers.f_171242_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    // The incoming r, g and b are discarded and replaced by 0.16, 0.09 and 0.15,
                    // while a is passed through unchanged, so the tint never depends on what the
                    // caller supplied.
                    super.m_7695_(pose, buffer, light, overlay, 0.16f, 0.09f, 0.15f, a);
                }
            }, 0.4f);
        }

        @Override
        protected void m_7546_(Rejeton entity, PoseStack pose, float partial) {
            // Any generation above zero gets 0.55. Generation 0 and negative values both take 0.9.
            float s = entity.getGeneration() > 0 ? 0.55f : 0.9f;
            pose.m_85841_(s, s, s);
        }

        /**
         * The texture is fixed per class, and the entity argument is not read.
         */
        @Override
        public ResourceLocation m_5478_(Rejeton entity) { return SLIME; }
    }

    public static class NueeRenderer extends MobRenderer<Nuee, BlazeModel<Nuee>> {
        public NueeRenderer(EntityRendererProvider.Context ctx) {
            // Same pattern as Rejeton: a model baked from a ModelLayers entry, a fixed tint and
            // 0.3f as the third constructor argument.
            super(ctx, new BlazeModel<Nuee>(ctx.m_174023_(ModelLayers.f_171270_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    super.m_7695_(pose, buffer, light, overlay, 0.3f, 0.26f, 0.13f, a);
                }
            }, 0.3f);
        }

        @Override
        protected void m_7546_(Nuee entity, PoseStack pose, float partial) {
            // The load is capped at 5 before scaling, so the factor runs from 0.5 at load 0 to
            // 0.75 at load 5 or more. For example, load 3 gives 0.5 + 0.15 = 0.65. Math.min caps
            // only from above, so a negative load yields less than 0.5.
            float s = 0.5f + Math.min(entity.getLoad(), 5) * 0.05f;
            pose.m_85841_(s, s, s);
        }

        @Override
        public ResourceLocation m_5478_(Nuee entity) { return BLAZE; }
    }

    public static class RampantRenderer extends MobRenderer<Rampant, SpiderModel<Rampant>> {
        public RampantRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new SpiderModel<Rampant>(ctx.m_174023_(ModelLayers.f_171245_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    super.m_7695_(pose, buffer, light, overlay, 0.2f, 0.1f, 0.18f, a);
                }
            }, 0.6f);
        }

        @Override
        protected void m_7546_(Rampant entity, PoseStack pose, float partial) {
            // The 0.85 factor goes in before the latched branch, so the later offset and turn act
            // on the already-scaled pose.
            pose.m_85841_(0.85f, 0.85f, 0.85f);
            if (entity.isLatched()) {
                // Accroché : le modèle est remonté et retourné.
                pose.m_85837_(0, 0.85, 0);
                // The 0.85 offset is applied before the 180-degree turn about Axis.f_252403_, so
                // the offset is expressed in the unturned frame. Swapping the two calls would move
                // the model along the turned frame instead.
                pose.m_252781_(Axis.f_252403_.m_252977_(180));
            }
        }

        @Override
        public ResourceLocation m_5478_(Rampant entity) { return CAVE_SPIDER; }
    }

    public static class PleureuseRenderer extends MobRenderer<Pleureuse, HumanoidModel<Pleureuse>> {
        public PleureuseRenderer(EntityRendererProvider.Context ctx) {
            // Uses the same layer, ModelLayers.f_171223_, as the Suaire and the humanoid event
            // renderers.
            super(ctx, new HumanoidModel<Pleureuse>(ctx.m_174023_(ModelLayers.f_171223_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    super.m_7695_(pose, buffer, light, overlay, 0.88f, 0.85f, 0.79f, a);
                }

                @Override
                public void m_6973_(Pleureuse entity, float limbSwing, float limbSwingAmount,
                                      float age, float netHeadYaw, float headPitch) {
                    // The vanilla setup runs first. While isWailing() is true, the fixed values
                    // below then overwrite the angles it computed for these three parts on every
                    // call.
                    super.m_6973_(entity, limbSwing, limbSwingAmount, age, netHeadYaw, headPitch);
                    if (entity.isWailing()) {
                        // Pose de lamentation : tête renversée, bras écartés.
                        f_102808_.f_104203_ = -0.9f;
                        // f_102811_ and f_102812_ share 0.55 on f_104203_ but take mirrored
                        // values, +0.35 and -0.35, on f_104205_.
                        f_102811_.f_104203_ = 0.55f;
                        f_102812_.f_104203_ = 0.55f;
                        f_102811_.f_104205_ = 0.35f;
                        f_102812_.f_104205_ = -0.35f;
                    }
                }
            }, 0.5f);
        }

        @Override
        protected void m_7546_(Pleureuse entity, PoseStack pose, float partial) {
            // A constant factor that does not depend on the entity's state.
            pose.m_85841_(1.05f, 1.05f, 1.05f);
        }

        @Override
        public ResourceLocation m_5478_(Pleureuse entity) { return ZOMBIE; }
    }

    public static class ChuchoteurRenderer extends MobRenderer<Chuchoteur, GhastModel<Chuchoteur>> {
        public ChuchoteurRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new GhastModel<Chuchoteur>(ctx.m_174023_(ModelLayers.f_171150_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    super.m_7695_(pose, buffer, light, overlay, 0.34f, 0.16f, 0.4f, a);
                }
            }, 0.4f);
        }

        @Override
        protected void m_7546_(Chuchoteur entity, PoseStack pose, float partial) {
            // The factor rises from 0.21 to 0.26 while isSealing() is true, about 24 percent
            // larger.
            float s = entity.isSealing() ? 0.26f : 0.21f;
            pose.m_85841_(s, s, s);
        }

        @Override
        public ResourceLocation m_5478_(Chuchoteur entity) { return GHAST; }
    }

    public static class SuaireRenderer extends MobRenderer<Suaire, HumanoidModel<Suaire>> {
        public SuaireRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new HumanoidModel<Suaire>(ctx.m_174023_(ModelLayers.f_171223_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    // These are the highest tint factors of the set, all near 0.9, against 0.34 or
                    // less for the non-humanoid curses.
                    super.m_7695_(pose, buffer, light, overlay, 0.91f, 0.9f, 0.86f, a);
                }

                @Override
                public void m_6973_(Suaire entity, float limbSwing, float limbSwingAmount,
                                      float age, float netHeadYaw, float headPitch) {
                    // When isWatched() is true, both limb-swing inputs are zeroed before the
                    // vanilla setup, which freezes that gait-driven motion while age, head yaw and
                    // pitch still apply.
                    boolean still = entity.isWatched();
                    super.m_6973_(entity, still ? 0 : limbSwing, still ? 0 : limbSwingAmount,
                            age, netHeadYaw, headPitch);
                    // These four assignments run after super on every call, so the computed values
                    // are always replaced. f_102811_ and f_102812_ hold -1.45 on f_104203_, with
                    // mirrored values of +0.12 and -0.12 on f_104205_.
                    f_102811_.f_104203_ = -1.45f;
                    f_102812_.f_104203_ = -1.45f;
                    f_102811_.f_104205_ = 0.12f;
                    f_102812_.f_104205_ = -0.12f;
                }
            }, 0.5f);
        }

        @Override
        protected void m_7546_(Suaire entity, PoseStack pose, float partial) {
            // Léger surdimensionnement visuel.
            pose.m_85841_(1.18f, 1.18f, 1.18f);
        }

        @Override
        public ResourceLocation m_5478_(Suaire entity) { return ZOMBIE; }
    }

    public static class MachoireRenderer extends MobRenderer<Machoire, SilverfishModel<Machoire>> {
        public MachoireRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new SilverfishModel<Machoire>(ctx.m_174023_(ModelLayers.f_171235_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    super.m_7695_(pose, buffer, light, overlay, 0.17f, 0.08f, 0.13f, a);
                }
            }, 0.7f);
        }

        @Override
        protected void m_7546_(Machoire entity, PoseStack pose, float partial) {
            // At 2.6, this is the largest constant factor among these renderers.
            pose.m_85841_(2.6f, 2.6f, 2.6f);
        }

        @Override
        public ResourceLocation m_5478_(Machoire entity) { return SILVERFISH; }
    }
}
