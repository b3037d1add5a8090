// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's SavedData by name, read from and written to <dataFolder>/<name>.dat. */
public class DimensionDataStorage
{
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    /** Stand-in: storage in this folder. */
    public DimensionDataStorage(Path dataFolder)
    {
        this.dataFolder = dataFolder;
    }

    /** computeIfAbsent(load, create, name): the cached data, else the file's (read when first asked), else a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name)
    {
        SavedData data = cache.get(name);
        if (data == null) {
            data = read(load, name);
            if (data == null) {
                data = create.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save(): writes every dirty data. */
    public void m_78151_()
    {
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }

    private <T extends SavedData> T read(Function<CompoundTag, T> load, String name)
    {
        File file = file(name);
        if (!file.exists()) {
            return null;
        }
        try {
            CompoundTag root = NbtIo.m_128937_(file);
            return load.apply(root.m_128469_("data"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load data " + file, e);
        }
    }

    private File file(String name)
    {
        return dataFolder.resolve(name + ".dat").toFile();
    }
}
