/*
 * Keeps, per world, the dungeon site keys that have been built (each with the surface Y recorded
 * when it was built) and the keys that have been cleared, and writes both to and reads both from a
 * compound tag with the sub-tags "Built" and "Cleared". get fetches the single shared instance
 * from the overworld's data storage under NAME, creating it through load or the no-argument
 * constructor. Callers then query and mark sites through the strings returned by site.key().
 */
package fr.veldelio.voile.dungeon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Suivi persistant des failles du monde : les donjons bâtis avec leur
 * ordonnée de surface, et ceux qui ont été vaincus.
 */
public class DungeonData extends SavedData {

    private static final String NAME = "voile_failles";

    /** clé de site -> ordonnée de surface enregistrée au bâtissage. */
    private final Map<String, Integer> built = new HashMap<>();
    /**
     * Only the presence of a key matters here: on save each key is written with the value true,
     * and load reads back just the key names.
     */
    private final Set<String> cleared = new HashSet<>();

    public static DungeonData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(DungeonData::load, DungeonData::new, NAME);
    }

    private static DungeonData load(CompoundTag tag) {
        DungeonData data = new DungeonData();
        CompoundTag built = tag.m_128469_("Built");
        for (String key : built.m_128431_()) {
            data.built.put(key, built.m_128451_(key));
        }
        CompoundTag cleared = tag.m_128469_("Cleared");
        data.cleared.addAll(cleared.m_128431_());
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag built = new CompoundTag();
        this.built.forEach(built::m_128405_);
        tag.m_128365_("Built", built);

        CompoundTag cleared = new CompoundTag();
        this.cleared.forEach(k -> cleared.m_128379_(k, true));
        tag.m_128365_("Cleared", cleared);
        return tag;
    }

    public boolean isBuilt(DungeonSite site) {
        return built.containsKey(site.key());
    }

    public int surfaceOf(DungeonSite site) {
        // Integer.MIN_VALUE stands for a site that was never built, so a caller must check
        // isBuilt, or test for that value, before using the result as a height.
        return built.getOrDefault(site.key(), Integer.MIN_VALUE);
    }

    public void markBuilt(DungeonSite site, int surfaceY) {
        built.put(site.key(), surfaceY);
        m_77762_();
    }

    public boolean isCleared(DungeonSite site) {
        return cleared.contains(site.key());
    }

    public void markCleared(DungeonSite site) {
        // m_77762_ is called only when add reports a new key, so clearing the same site twice
        // leaves the data unchanged.
        if (cleared.add(site.key())) {
            m_77762_();
        }
    }

    public int builtCount() {
        return built.size();
    }

    public int clearedCount() {
        return cleared.size();
    }
}
