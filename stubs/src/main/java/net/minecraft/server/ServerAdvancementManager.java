// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The advancements of the data packs: every data/<namespace>/advancements/<path>.json on the classpath. */
public class ServerAdvancementManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerAdvancementManager.class);
    private static final Pattern FILE = Pattern.compile("data/([a-z0-9_.-]+)/advancements/([a-z0-9_./-]+)\\.json");

    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    /** Stand-in: loads from the classpath entries (directories and jars) of the given loader. */
    public ServerAdvancementManager(ClassLoader loader)
    {
        // This stub reads advancement files straight from the classpath when it is constructed,
        // unlike the game, which loads them from the data packs during a resource reload.
        for (Path root : classpathRoots(loader)) {
            try {
                if (Files.isDirectory(root)) {
                    Path data = root.resolve("data");
                    if (Files.isDirectory(data)) {
                        try (Stream<Path> files = Files.walk(data)) {
                            for (Path f : (Iterable<Path>) files::iterator) {
                                String rel = root.relativize(f).toString().replace(File.separatorChar, '/');
                                Matcher m = FILE.matcher(rel);
                                if (m.matches() && Files.isRegularFile(f)) {
                                    try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                                        add(new ResourceLocation(m.group(1), m.group(2)), r);
                                    }
                                }
                            }
                        }
                    }
                } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry e = entries.nextElement();
                            Matcher m = FILE.matcher(e.getName());
                            if (m.matches()) {
                                try (InputStream in = jar.getInputStream(e); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                                    add(new ResourceLocation(m.group(1), m.group(2)), r);
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read advancements from {}", root, e);
            }
        }
        LOGGER.info("Loaded {} advancements", advancements.size());
    }

    private void add(ResourceLocation id, Reader reader)
    {
        // The first file found for an id is kept and later ones are skipped, whereas the game's
        // data-pack loading lets a higher-priority pack replace an advancement with the same id.
        if (advancements.containsKey(id)) {
            return;
        }
        try {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // Only the criterion names and the requirements are read here; the game also builds
            // the parent, display and rewards from the JSON and honours Forge load conditions, all
            // of which this stub ignores.
            List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
            String[][] requirements;
            if (json.has("requirements")) {
                JsonArray groups = json.getAsJsonArray("requirements");
                requirements = new String[groups.size()][];
                for (int i = 0; i < groups.size(); i++) {
                    JsonArray group = groups.get(i).getAsJsonArray();
                    requirements[i] = new String[group.size()];
                    for (int j = 0; j < group.size(); j++) {
                        requirements[i][j] = group.get(j).getAsString();
                    }
                }
            } else {
                requirements = new String[criteria.size()][];
                for (int i = 0; i < criteria.size(); i++) {
                    requirements[i] = new String[]{criteria.get(i)};
                }
            }
            advancements.put(id, new Advancement(id, requirements));
        } catch (RuntimeException e) {
            LOGGER.error("Parsing error loading advancement {}", id, e);
        }
    }

    private static Collection<Path> classpathRoots(ClassLoader loader)
    {
        Set<Path> roots = new LinkedHashSet<>();
        for (ClassLoader cl = loader; cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader u) {
                for (URL url : u.getURLs()) {
                    toPath(url, roots);
                }
            }
        }
        String cp = System.getProperty("java.class.path", "");
        for (String entry : cp.split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(Paths.get(entry).toAbsolutePath().normalize());
            }
        }
        try {
            Enumeration<URL> dataDirs = loader.getResources("data");
            while (dataDirs.hasMoreElements()) {
                URL url = dataDirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    roots.add(Paths.get(url.toURI()).getParent().toAbsolutePath().normalize());
                } else if ("jar".equals(url.getProtocol())) {
                    String s = url.getPath();
                    int bang = s.indexOf("!/");
                    toPath(new URL(bang >= 0 ? s.substring(0, bang) : s), roots);
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            LOGGER.debug("Couldn't list data folders", e);
        }
        return roots;
    }

    private static void toPath(URL url, Set<Path> roots)
    {
        try {
            if ("file".equals(url.getProtocol())) {
                roots.add(Paths.get(url.toURI()).toAbsolutePath().normalize());
            }
        } catch (URISyntaxException | RuntimeException e) {
            LOGGER.debug("Skipping classpath entry {}", url, e);
        }
    }

    /** getAdvancement(id): null when no such advancement was loaded. */
    public Advancement m_136041_(ResourceLocation id)
    {
        return advancements.get(id);
    }
}
