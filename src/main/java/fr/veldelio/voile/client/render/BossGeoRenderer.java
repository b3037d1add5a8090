/*
 * Gives each boss a GeckoLib renderer built from a DefaultedEntityGeoModel in the voile namespace
 * and sets a per-boss value in the inherited f_114477_. The three nested classes only fix those
 * two arguments for their entity type.
 */
package fr.veldelio.voile.client.render;

import fr.veldelio.voile.entity.boss.PleureuseMere;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Rendu animé GeckoLib des boss, avec le modèle par défaut du nom donné. */
public class BossGeoRenderer<T extends Mob & GeoEntity> extends GeoEntityRenderer<T> {

    /**
     * The model string becomes the path of a ResourceLocation in the voile namespace, so it must
     * match the asset names that GeckoLib's defaulted model looks up. The float is written to
     * f_114477_ after super returns.
     */
    public BossGeoRenderer(EntityRendererProvider.Context ctx, String model, float shadow) {
        super(ctx, new DefaultedEntityGeoModel<>(new ResourceLocation("voile", model)));
        this.f_114477_ = shadow;
    }

    /**
     * Fixes pleureuse_mere and 1.2f. Collectionneur and Aveugle below follow the same pattern,
     * with their entity types written fully qualified.
     */
    public static class Pleureuse extends BossGeoRenderer<PleureuseMere> {
        public Pleureuse(EntityRendererProvider.Context ctx) { super(ctx, "pleureuse_mere", 1.2f); }
    }

    public static class Collectionneur extends BossGeoRenderer<fr.veldelio.voile.entity.boss.Collectionneur> {
        public Collectionneur(EntityRendererProvider.Context ctx) { super(ctx, "collectionneur", 0.9f); }
    }

    public static class Aveugle extends BossGeoRenderer<fr.veldelio.voile.entity.boss.Aveugle> {
        public Aveugle(EntityRendererProvider.Context ctx) { super(ctx, "aveugle", 1.6f); }
    }
}
