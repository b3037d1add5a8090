/*
 * Boots the mod through VoileHost and checks what loading leaves behind. It covers registry
 * entries, the energy value from the host's test config, client-side registrations, and an
 * en_us.json text for every name the mod shows. It also checks that each sound has a sounds.json
 * entry and a shipped file, and that a few textures have the expected size. Each test first
 * touches VoileHost, whose static block loads the mod on first use, so the tests can run in any
 * order. Failures report the whole list of missing names or paths rather than stopping at the
 * first one.
 */
package fr.veldelio.voile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.progress.Oath;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.worldevent.VoileEvent;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadingTest {

    @Test
    void loadingRegistersTheModAndReadsItsConfig() throws Exception {
        // Joining also triggers the one-time load and yields a player whose energy capability can
        // be read.
        ServerPlayer player = VoileHost.join("Chargement");
        // These three ids must exist under the voile namespace once loading has finished.
        assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation("voile", "cristal_energie")));
        assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("voile", "rejeton_spawn_egg")));
        assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("voile", "rejeton")));
        // La config écrite avant le chargement change la réserve du joueur ; le reste est écrit par défaut.
        assertEquals(80f, VoileCapabilities.of(player).orElseThrow().getMaxEnergy());
        // The config file in the run directory is read back after loading; finding regenPerSecond
        // shows that keys absent from the host's test file were added to it.
        assertTrue(Files.readString(VoileHost.RUN.resolve("config/voile-common.toml")).contains("regenPerSecond"));
        // Côté client : touches, HUD, rendus d'entités et teintes des seaux.
        assertTrue(RegisterKeyMappingsEvent.MAPPINGS.contains(VoileKeys.FLUX));
        assertTrue(RegisterGuiOverlaysEvent.overlays().stream().anyMatch(o -> o.overlay() instanceof fr.veldelio.voile.client.CursedEnergyHud));
        assertTrue(EntityRenderersEvent.RegisterRenderers.PROVIDERS.containsKey(VoileEntities.REJETON.get()));
        // At least nine item colour handlers must be registered; the exact count is not pinned.
        assertTrue(RegisterColorHandlersEvent.Item.COLORS.size() >= 9);
    }

    @Test
    void everyRegisteredNameHasItsText() throws Exception {
        VoileHost.tick(0); // charge le mod (une fois par JVM), sans connecter de joueur
        JsonObject lang;
        // If the lang file is not on the test classpath, getResourceAsStream returns null and
        // building the reader throws, which fails the test.
        try (Reader r = new InputStreamReader(LoadingTest.class.getResourceAsStream("/assets/voile/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(r).getAsJsonObject();
        }
        // Les noms que le jeu montre pour ce que le mod enregistre ; l'objet d'un bloc prend le nom du bloc.
        List<String> keys = new ArrayList<>();
        List<Item> blockItems = new ArrayList<>();
        for (Block b : ForgeRegistries.BLOCKS.getValues()) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
            // Only voile blocks count. Whatever Item.m_41439_ returns for each one is remembered,
            // so the item loop skips it and expects no item.voile key for it.
            if (id.m_135827_().equals("voile")) { keys.add("block.voile." + id.m_135815_()); blockItems.add(Item.m_41439_(b)); }
        }
        for (Item i : ForgeRegistries.ITEMS.getValues()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(i);
            if (id.m_135827_().equals("voile") && !blockItems.contains(i)) keys.add("item.voile." + id.m_135815_());
        }
        for (var t : ForgeRegistries.ENTITY_TYPES.getValues()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
            if (id.m_135827_().equals("voile")) keys.add("entity.voile." + id.m_135815_());
        }
        for (var f : ForgeRegistries.FLUID_TYPES.get().getValues()) {
            // Fluid types use their own description id instead of a key built from a prefix.
            if (ForgeRegistries.FLUID_TYPES.get().getKey(f).m_135827_().equals("voile")) keys.add(f.getDescriptionId());
        }
        // Both strings of each registered key mapping must have a text.
        for (KeyMapping k : RegisterKeyMappingsEvent.MAPPINGS) keys.addAll(List.of(k.m_90860_(), k.m_90858_()));
        for (VoileEvent e : VoileEvent.values()) keys.addAll(List.of(e.nameKey(), e.subtitleKey()));
        for (Technique t : Technique.all()) keys.addAll(List.of(t.nameKey(), t.descKey(), t.domainKey(), t.maximumKey()));
        for (Oath o : Oath.values()) keys.addAll(List.of(o.nameKey(), o.vowKey(), o.gainKey()));
        // Removing every key that the lang object has leaves only the missing ones, and comparing
        // with an empty list prints them all on failure.
        keys.removeIf(lang::has);
        assertEquals(List.of(), keys);
    }

    @Test
    void everyRegisteredSoundAndTheNamedTexturesAreShipped() throws Exception {
        VoileHost.tick(0);
        JsonObject sounds;
        try (Reader r = new InputStreamReader(LoadingTest.class.getResourceAsStream("/assets/voile/sounds.json"),
                StandardCharsets.UTF_8)) {
            sounds = JsonParser.parseReader(r).getAsJsonObject();
        }
        // Chaque son enregistré a son entrée, et chaque fichier qu'une entrée nomme est livré.
        List<String> missing = new ArrayList<>();
        // Every voile sound event must have a key in sounds.json named after the path of its id.
        for (SoundEvent e : ForgeRegistries.SOUND_EVENTS.getValues()) {
            ResourceLocation id = ForgeRegistries.SOUND_EVENTS.getKey(e);
            if (id.m_135827_().equals("voile") && !sounds.has(id.m_135815_())) missing.add(id.m_135815_());
        }
        for (String name : sounds.keySet()) {
            for (var file : sounds.getAsJsonObject(name).getAsJsonArray("sounds")) {
                // Each file entry is a voile: name turned into a classpath path; for example,
                // voile:foo/bar becomes /assets/voile/sounds/foo/bar.ogg.
                String path = "/assets/voile/sounds/" + file.getAsString().substring("voile:".length()) + ".ogg";
                if (LoadingTest.class.getResource(path) == null) missing.add(path);
            }
        }
        assertEquals(List.of(), missing);
        // Le logo du titre et les textures des trois boss GeckoLib, aux tailles que le code et les modèles donnent.
        var logo = ImageIO.read(LoadingTest.class.getResource("/assets/voile/textures/gui/logo.png"));
        // The logo must be exactly 521 by 99 pixels, with width first.
        assertEquals(List.of(521, 99), List.of(logo.getWidth(), logo.getHeight()));
        for (String boss : List.of("pleureuse_mere", "collectionneur", "aveugle")) {
            var texture = ImageIO.read(LoadingTest.class.getResource("/assets/voile/textures/entity/" + boss + ".png"));
            // Each of the three boss textures must be 16 by 16 pixels.
            assertEquals(List.of(16, 16), List.of(texture.getWidth(), texture.getHeight()));
        }
    }
}
