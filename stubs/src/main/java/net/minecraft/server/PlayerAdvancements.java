// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** One player's advancement progress, kept in a JSON file ({id: [obtained criteria]}). */
public class PlayerAdvancements
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerAdvancements.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final ServerAdvancementManager manager;
    private final Path file;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();

    /** Stand-in: the progress stored in file (read now if it exists). */
    public PlayerAdvancements(ServerAdvancementManager manager, Path file)
    {
        this.manager = manager;
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    // Unknown ids are skipped here without a message, while the game logs a
                    // warning for progress on an advancement that no longer exists.
                    Advancement adv = manager.m_136041_(new ResourceLocation(e.getKey()));
                    if (adv != null) {
                        AdvancementProgress p = m_135996_(adv);
                        for (JsonElement c : e.getValue().getAsJsonArray()) {
                            p.m_8196_(c.getAsString());
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read player advancements from {}", file, e);
            }
        }
    }

    /** getOrStartProgress(advancement) */
    public AdvancementProgress m_135996_(Advancement advancement)
    {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.m_138329_()));
    }

    /** award(advancement, criterion): true when the criterion was newly obtained. */
    public boolean m_135988_(Advancement advancement, String criterion)
    {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        boolean granted = p.m_8196_(criterion);
        // Completing an advancement here only logs a line, whereas the game's award also grants
        // the advancement's rewards and may announce it in chat.
        if (granted && !wasDone && p.m_8193_()) {
            LOGGER.info("Advancement {} done", advancement.m_138327_());
        }
        return granted;
    }

    /** save(): writes the obtained criteria to the file. */
    public void m_135991_()
    {
        // This stub writes each advancement id with a plain list of obtained criteria, unlike the
        // game's progress file, which maps each criterion to the date it was obtained, adds a done
        // flag and records a DataVersion.
        JsonObject json = new JsonObject();
        progress.forEach((adv, p) -> {
            JsonArray done = new JsonArray();
            p.m_8220_().forEach(done::add);
            if (!done.isEmpty()) {
                json.add(adv.m_138327_().toString(), done);
            }
        });
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(json, w);
            }
        } catch (IOException e) {
            LOGGER.error("Couldn't save player advancements to {}", file, e);
        }
    }
}
