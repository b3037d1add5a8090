/*
 * Tints fog, shortens fog distance, hides distant Curse entities and spawns falling particles
 * around the player, all driven by the weather and intensity mirrored in WorldStateClient. Every
 * handler reads that shared state and returns early when the intensity is near zero or the weather
 * is inactive. onClientTick also advances WorldStateClient each tick, so the fades the other
 * handlers read come from it.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.weather.VoileWeather;
import fr.veldelio.voile.worldevent.VoileEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voile", value = Dist.CLIENT)
public final class WeatherRenderer {

    private WeatherRenderer() {}

    /** Couleur du brouillard : fondue vers la teinte de la météo en cours. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Near-zero intensity leaves the vanilla colour untouched. Otherwise each channel is
        // blended toward the weather colour, e.g. mix 0.5, existing red 0.2 and target red 1.0
        // give 0.6.
        float mix = WorldStateClient.intensity();
        VoileWeather weather = WorldStateClient.weather();
        if (mix <= 0.01F || !weather.active()) {
            return;
        }
        int color = weather.fogColor();
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        event.setRed(lerp(event.getRed(), r, mix));
        event.setGreen(lerp(event.getGreen(), g, mix));
        event.setBlue(lerp(event.getBlue(), b, mix));
    }

    /** Brouillard : rapproche les plans de rendu selon la densité de la météo. */
    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        float mix = WorldStateClient.intensity();
        VoileWeather weather = WorldStateClient.weather();
        if (mix <= 0.01F || !weather.active() || weather.fogDensity() <= 0.01F) {
            return;
        }
        // With fogDensity 0.5 at full intensity, a 192-block far plane becomes 192 × 0.54 ≈ 103.7,
        // never below 8, and the near plane is halved.
        float density = weather.fogDensity() * mix;
        float far = event.getFarPlaneDistance();
        event.setFarPlaneDistance(Math.max(8.0F, far * (1.0F - density * 0.92F)));
        event.setNearPlaneDistance(Math.max(0.0F, event.getNearPlaneDistance() * (1.0F - density)));
        // Forge applies the changed fog planes only when this event is cancelled.
        event.setCanceled(true);
    }

    /** Brume de Voile : pendant le pic, ne rendre que les Voilés proches (≤ 6 blocs). */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (WorldStateClient.weather() != VoileWeather.BRUME_DE_VOILE) {
            return;
        }
        // Blend rises 0.02 per tick, so hiding starts about 25 ticks after the mist begins. Only
        // Curse entities are affected, and nothing is hidden when there is no local player.
        if (WorldStateClient.intensity() < 0.5F) {
            return;
        }
        if (!(event.getEntity() instanceof Curse)) {
            return;
        }
        Player viewer = Minecraft.m_91087_().f_91074_;
        if (viewer != null && event.getEntity().m_20270_(viewer) > 6.0) {
            event.setCanceled(true);
        }
    }

    /** Particules d'ambiance autour du joueur. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Runs before the early returns, so the local countdown and blend advance on every
        // END-phase tick even when no particles spawn.
        WorldStateClient.tick();

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) {
            return;
        }
        if (WorldStateClient.isActive(VoileEvent.SILENCE)) {
            return;
        }

        VoileWeather weather = WorldStateClient.weather();
        if (!weather.active() || WorldStateClient.intensity() < 0.15F) {
            return;
        }
        fall(mc.f_91073_, mc.f_91074_, weather);
    }

    /**
     * The particle count is round(6 × intensity), so the 0.15 floor in onClientTick still yields
     * at least one. Spawn points lie within ±12 blocks horizontally and 6 to 11 blocks above the
     * player.
     */
    private static void fall(ClientLevel level, Player player, VoileWeather weather) {
        ParticleOptions particle = particleFor(weather);
        if (particle == null) {
            return;
        }
        int count = Math.round(6 * WorldStateClient.intensity());
        BlockPos centre = player.m_20183_();

        for (int i = 0; i < count; i++) {
            double x = centre.m_123341_() + level.f_46441_.m_188503_(25) - 12;
            double z = centre.m_123343_() + level.f_46441_.m_188503_(25) - 12;
            double y = centre.m_123342_() + 6 + level.f_46441_.m_188503_(6);
            // Seulement à ciel ouvert
            if (!level.m_45527_(BlockPos.m_274561_(x, y, z))) {
                continue;
            }
            // Scarlet rain falls fast at -0.5. Other particles drift down at -0.06.
            level.m_7106_(particle, x, y, z, 0.0, weather == VoileWeather.PLUIE_ECARLATE ? -0.5 : -0.06, 0.0);
        }
    }

    /**
     * Weathers without a case, such as AUCUNE, return null, and fall then spawns nothing.
     */
    private static ParticleOptions particleFor(VoileWeather weather) {
        return switch (weather) {
            case PLUIE_ECARLATE -> new DustParticleOptions(new Vector3f(0.55F, 0.05F, 0.09F), 0.8F);
            case CENDREE -> new DustParticleOptions(new Vector3f(0.42F, 0.42F, 0.4F), 1.1F);
            case AURORE_OCCULTE -> new DustParticleOptions(new Vector3f(0.45F, 0.2F, 0.75F), 1.4F);
            case TEMPETE_ENERGIE -> ParticleTypes.f_123745_;
            case ECLIPSE -> ParticleTypes.f_123765_;
            case BRUME_DE_VOILE -> ParticleTypes.f_123783_;
            case CIEL_ECARLATE -> ParticleTypes.f_123756_;
            default -> null;
        };
    }

    /**
     * t = 0 returns from, and t = 1 returns to.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
