/*
 * Three more renderers built the same way as the curse ones: vanilla humanoid or slime models with
 * a fixed tint injected in m_7695_ and a fixed vanilla texture. The Cocon's m_7546_ derives a
 * time-dependent pulse from its urgency. The Doppelganger extends HumanoidMobRenderer and adds a
 * HumanoidArmorLayer so that equipped armour is drawn on it.
 */
package fr.veldelio.voile.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.veldelio.voile.entity.curse.Cocon;
import fr.veldelio.voile.entity.curse.Doppelganger;
import fr.veldelio.voile.entity.curse.Traqueur;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/** Rendu du Traqueur, du Cocon et du Doppelganger, modèles vanilla teintés. */
public final class EventRenderers {

    /**
     * Both paths reuse vanilla textures, so the tint in each m_7695_ override is what sets these
     * entities apart.
     */
    private static final ResourceLocation ZOMBIE = new ResourceLocation("textures/entity/zombie/zombie.png");
    private static final ResourceLocation SLIME = new ResourceLocation("textures/entity/slime/slime.png");

    private EventRenderers() {}

    public static class TraqueurRenderer extends MobRenderer<Traqueur, HumanoidModel<Traqueur>> {
        public TraqueurRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new HumanoidModel<Traqueur>(ctx.m_174023_(ModelLayers.f_171223_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    super.m_7695_(pose, buffer, light, overlay, 0.09f, 0.02f, 0.04f, a);
                }
            }, 0.5f);
        }

        @Override
        protected void m_7546_(Traqueur entity, PoseStack pose, float partial) {
            // Unlike the other factors in these files, the middle argument (1.25) differs from the
            // first and third (1.15).
            pose.m_85841_(1.15f, 1.25f, 1.15f);
        }

        @Override
        public ResourceLocation m_5478_(Traqueur entity) { return ZOMBIE; }
    }

    public static class CoconRenderer extends MobRenderer<Cocon, SlimeModel<Cocon>> {
        public CoconRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new SlimeModel<Cocon>(ctx.m_174023_(ModelLayers.f_171242_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    super.m_7695_(pose, buffer, light, overlay, 0.3f, 0.05f, 0.09f, a);
                }
            }, 0.5f);
        }

        @Override
        protected void m_7546_(Cocon entity, PoseStack pose, float partial) {
            // Plus l'urgence monte, plus la pulsation est rapide et ample.
            float urgency = entity.urgency();
            // f_19797_ plus partial gives a continuous time, and the angular step per tick is 0.15
            // + 0.45 × urgency. For example, urgency 0 gives 0.15 radians per tick, about 42 ticks
            // per beat, and urgency 1 gives 0.6, about 10.5 ticks.
            float beat = (float) Math.sin((entity.f_19797_ + partial) * (0.15 + urgency * 0.45));
            // The amplitude also grows with urgency. At urgency 0 the factor swings from 1.11 to
            // 1.19, and at urgency 1 from 1.01 to 1.29.
            float pulse = 1.15f + beat * (0.04f + urgency * 0.10f);
            // The middle argument is 0.85 times the pulse, so at urgency 0 it ranges from about
            // 0.94 to 1.01 while the other two stay above 1.1.
            pose.m_85841_(pulse, pulse * 0.85f, pulse);
        }

        @Override
        public ResourceLocation m_5478_(Cocon entity) { return SLIME; }
    }

    public static class DoppelgangerRenderer
            extends HumanoidMobRenderer<Doppelganger, HumanoidModel<Doppelganger>> {
        public DoppelgangerRenderer(EntityRendererProvider.Context ctx) {
            super(ctx, new HumanoidModel<Doppelganger>(ctx.m_174023_(ModelLayers.f_171223_)) {
                @Override
                public void m_7695_(PoseStack pose, VertexConsumer buffer, int light,
                                           int overlay, float r, float g, float b, float a) {
                    super.m_7695_(pose, buffer, light, overlay, 0.06f, 0.06f, 0.09f, a);
                }
            }, 0.5f);
            // The armour layer gets two further humanoid models, from ModelLayers.f_171226_ and
            // f_171227_, plus ctx.m_266367_(). It is added after super so that this renderer can
            // be passed as the parent.
            m_115326_(new HumanoidArmorLayer<>(this,
                    new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171226_)),
                    new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171227_)),
                    ctx.m_266367_()));
        }

        /**
         * The Doppelganger shares the zombie texture with the Traqueur, and only its near-black
         * tint differs.
         */
        @Override
        public ResourceLocation m_5478_(Doppelganger entity) { return ZOMBIE; }
    }
}
