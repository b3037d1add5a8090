// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for FML's loading: finds the mod on the classpath, constructs it on its own mod bus,
 * registers its @Mod.EventBusSubscriber classes and fires the mod-bus events in Forge's order.
 */
public final class StandInLoader
{
    private static final Logger LOG = LoggerFactory.getLogger("StandInLoader");
    private static final String MODS_TOML = "META-INF/mods.toml";

    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ATTRIBUTES = new HashMap<>();

    private StandInLoader()
    {
    }

    /** Default attributes given by EntityAttributeCreationEvent, or null for a type that got none. */
    public static AttributeSupplier attributesOf(EntityType<?> type)
    {
        return ATTRIBUTES.get(type);
    }

    /** Loads the mod found on the classpath as the given dist; configs live under {@code runDir/config}. */
    public static void load(Dist dist, Path runDir)
    {
        FMLEnvironment.dist = dist;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null)
        {
            cl = StandInLoader.class.getClassLoader();
        }

        URL modsToml = findModsToml(cl);
        List<String> modIds = readModIds(modsToml);
        List<Class<?>> classes = scan(modsToml, cl);
        Class<?> modClass = null;
        for (Class<?> c : classes)
        {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && modIds.contains(mod.value()))
            {
                modClass = c;
                break;
            }
        }
        if (modClass == null)
        {
            throw new IllegalStateException("No @Mod class for " + modIds + " next to " + modsToml);
        }
        String modId = modClass.getAnnotation(Mod.class).value();
        LOG.info("Loading mod {} ({}) as {}", modId, modClass.getName(), dist);

        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
        ModLoadingContext context = new ModLoadingContext(modId);
        ModLoadingContext.setCurrent(context);
        ForgeMod.register(modBus);

        try
        {
            modClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }

        for (Class<?> c : classes)
        {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))
                    || !Arrays.asList(sub.value()).contains(dist))
            {
                continue;
            }
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }

        for (ForgeRegistry<?> registry : ForgeRegistries.all())
        {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent(ATTRIBUTES));
        modBus.post(new RegisterCapabilitiesEvent());
        for (ModConfig config : context.getConfigs())
        {
            loadConfig(config, runDir.resolve("config"));
        }
        postWithWork(modBus, new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT)
        {
            postWithWork(modBus, new FMLClientSetupEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new RegisterGuiOverlaysEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterColorHandlersEvent.Item());
        }
        LOG.info("Mod {} loaded", modId);
    }

    private static void postWithWork(IEventBus bus, ParallelDispatchEvent event)
    {
        // FML dispatches these events on worker threads; here the listeners run on the calling
        // thread and the enqueued work runs right after, in enqueue order, and the first task that
        // throws stops the rest.
        bus.post(event);
        event.runEnqueuedWork();
    }

    /** Reads the toml file, keeps the valid values, writes defaults for the others and saves it back. */
    private static void loadConfig(ModConfig config, Path configDir)
    {
        Path file = configDir.resolve(config.getFileName());
        try
        {
            Files.createDirectories(configDir);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // Forge watches a config file and reloads it when it changes; here the file is read once,
        // during load.
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build();
        try
        {
            data.load();
        }
        catch (ParsingException e)
        {
            LOG.warn("Config {} is not valid toml ({}); rewriting it with defaults", file, e.getMessage());
            data.clear();
        }
        int fixed = config.getSpec().correct(data);
        if (fixed > 0)
        {
            LOG.info("Config {}: {} entries set to their default", file, fixed);
        }
        data.save();
        config.getSpec().setConfig(data);
    }

    private static URL findModsToml(ClassLoader cl)
    {
        try
        {
            List<URL> found = Collections.list(cl.getResources(MODS_TOML));
            if (found.isEmpty())
            {
                throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
            }
            // Only the first mods.toml found is used, and below only the first matching @Mod class
            // is constructed, so unlike FML a run loads a single mod.
            return found.get(0);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> readModIds(URL modsToml)
    {
        try (InputStream in = modsToml.openStream())
        {
            CommentedConfig toml = new TomlParser().parse(in);
            List<String> ids = new ArrayList<>();
            List<Config> mods = toml.get("mods");
            if (mods != null)
            {
                for (Config mod : mods)
                {
                    ids.add(mod.get("modId"));
                }
            }
            return ids;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** The classes of the classpath entry holding mods.toml (a directory or a jar), loaded without initialising them. */
    private static List<Class<?>> scan(URL modsToml, ClassLoader cl)
    {
        List<String> names = new ArrayList<>();
        try
        {
            if ("jar".equals(modsToml.getProtocol()))
            {
                JarURLConnection conn = (JarURLConnection) modsToml.openConnection();
                conn.setUseCaches(false);
                try (JarFile jar = conn.getJarFile())
                {
                    for (JarEntry e : Collections.list(jar.entries()))
                    {
                        addClassName(names, e.getName());
                    }
                }
            }
            else
            {
                Path root = Paths.get(modsToml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root))
                {
                    files.filter(Files::isRegularFile)
                            .forEach(p -> addClassName(names, root.relativize(p).toString().replace('\\', '/')));
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names)
        {
            try
            {
                classes.add(Class.forName(n, false, cl));
            }
            catch (ClassNotFoundException | LinkageError e)
            {
                LOG.debug("Skipping {}: {}", n, e.toString());
            }
        }
        return classes;
    }

    private static void addClassName(List<String> names, String path)
    {
        if (path.endsWith(".class") && !path.endsWith("module-info.class") && !path.endsWith("package-info.class"))
        {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
