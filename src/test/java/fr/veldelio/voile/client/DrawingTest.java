package fr.veldelio.voile.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.client.fx.DomainFx;
import fr.veldelio.voile.client.fx.Vfx;
import fr.veldelio.voile.network.PacketDomain;
import fr.veldelio.voile.network.PacketVfx;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.weather.VoileWeather;
import fr.veldelio.voile.weather.WeatherManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 29 : le dessin, suivi à travers le code (le stand-in ne dessine rien). */
class DrawingTest {

    private static final Minecraft MC = Minecraft.m_91087_();

    /** Chaque type d'entité du mod a son rendu, qui se construit et passe une image sur une entité neuve. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyEntityTypeHasARendererThatDrawsAFrame() {
        ServerPlayer p = VoileHost.join("DessinRendu");
        int checked = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            var key = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (!key.m_135827_().equals("voile")) {
                continue;
            }
            EntityRendererProvider provider = EntityRenderersEvent.RegisterRenderers.PROVIDERS.get(type);
            assertNotNull(provider, "pas de rendu pour " + key);
            EntityRenderer renderer = provider.m_174009_(new EntityRendererProvider.Context());
            Entity entity = type.m_20615_(p.m_9236_());
            if (entity != null) {
                entity.m_6034_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
                renderer.m_7392_(entity, 0f, 0.5f, new PoseStack(), MC.m_91269_().m_110104_(), 0xF000F0);
                assertNotNull(renderer.m_5478_(entity), key.toString());
                checked++;
            }
        }
        assertTrue(checked > 0);
    }

    /** Un effet et un dôme arrivent par leurs paquets, passent les images, puis s'en vont ; le dôme teinte le dedans. */
    @Test
    void vfxAndDomainDomesComeFromPacketsAndLeave() {
        ServerPlayer p = VoileHost.join("DessinDome");
        Vfx.reset();
        VoileNetwork.toPlayer(p, new PacketVfx((byte) 0, 0x8A3468, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                0f, 0.1f, 0f, 1.5f, 10));
        assertEquals(1, Vfx.live().size());
        VoileHost.tick(5);
        assertEquals(1, Vfx.live().size());
        VoileHost.tick(5);
        assertTrue(Vfx.live().isEmpty());

        UUID id = UUID.randomUUID();
        VoileNetwork.toPlayer(p, new PacketDomain((byte) 0, id, p.m_20185_(), p.m_20186_(), p.m_20189_(), 12f,
                0x3C7CC4, 200, (byte) 1));
        VoileHost.tick(3);
        Vec3 at = p.m_20182_().m_82520_(2, 0, 0);
        assertTrue(DomainFx.insideStrength(at) > 0.5f);
        assertEquals(0x3C7CC4, DomainFx.insideColour(at) & 0xFFFFFF);
        VoileNetwork.toPlayer(p, PacketDomain.close(id));
        assertEquals(0f, DomainFx.insideStrength(at));
        VoileHost.tick(20);
        assertFalse(DomainFx.any());
    }

    /** Une météo du serveur fond le brouillard vers sa teinte et le rapproche ; le logo passe avec l'écran-titre. */
    @Test
    void weatherTintsTheFogAndTheTitleScreenDraws() {
        VoileHost.join("DessinMeteo");
        VoileWeather weather = VoileWeather.BRUME_DE_VOILE;
        WeatherManager.set(VoileHost.SERVER, weather, 2000);
        try {
            VoileHost.tick(60);   // l'intensité monte de 0,02 par tick
            var colour = new ViewportEvent.ComputeFogColor(MC.f_91063_.m_109153_(), 0, 0.75f, 0.85f, 1.0f);
            MinecraftForge.EVENT_BUS.post(colour);
            assertEquals(((weather.fogColor() >> 16) & 0xFF) / 255f, colour.getRed(), 0.01f);
            assertEquals((weather.fogColor() & 0xFF) / 255f, colour.getBlue(), 0.01f);
            var fog = new ViewportEvent.RenderFog(MC.f_91063_.m_109153_(), 0, 0f, 192f);
            MinecraftForge.EVENT_BUS.post(fog);
            assertTrue(fog.getFarPlaneDistance() < 192f);
        } finally {
            WeatherManager.clear(VoileHost.SERVER);
        }

        MC.m_91152_(new TitleScreen());
        VoileHost.tick(1);
        MC.m_91152_(null);
    }
}
