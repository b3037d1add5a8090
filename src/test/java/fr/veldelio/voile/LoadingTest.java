package fr.veldelio.voile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.entity.VoileEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadingTest {

    @Test
    void loadingRegistersTheModAndReadsItsConfig() throws Exception {
        ServerPlayer player = VoileHost.join("Chargement");
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("voile", "cristal_energie")));
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("voile", "rejeton_spawn_egg")));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("voile", "rejeton")));
        // La config écrite avant le chargement change la réserve du joueur ; le reste est écrit par défaut.
        assertEquals(80f, VoileCapabilities.of(player).orElseThrow().getMaxEnergy());
        assertTrue(Files.readString(VoileHost.RUN.resolve("config/voile-common.toml")).contains("regenPerSecond"));
        // Côté client : touches, HUD, rendus d'entités et teintes des seaux.
        assertTrue(RegisterKeyMappingsEvent.MAPPINGS.contains(VoileKeys.FLUX));
        assertTrue(RegisterGuiOverlaysEvent.overlays().stream().anyMatch(o -> o.overlay() instanceof fr.veldelio.voile.client.CursedEnergyHud));
        assertTrue(EntityRenderersEvent.RegisterRenderers.PROVIDERS.containsKey(VoileEntities.REJETON.get()));
        assertTrue(RegisterColorHandlersEvent.Item.COLORS.size() >= 9);
    }
}
