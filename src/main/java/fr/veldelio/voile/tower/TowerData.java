/*
 * Keeps the bastion records as saved data on the overworld, keyed by TowerSite.key(). Each built
 * tower's base height is stored, along with the set of cleared towers and how many times each was
 * cleared. Changes go through the mark methods, which flag the data as changed so it gets saved.
 */
package fr.veldelio.voile.tower;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Bastion records kept with the overworld: the base height of each raised
 * tower, the towers that were cleared, and how many times each was cleared.
 */
public class TowerData extends SavedData {

    private static final String NAME = "voile_bastions";

    /**
     * Key to the base Y the tower was raised at.
     */
    private final Map<String, Integer> built = new HashMap<>();
    private final Set<String> cleared = new HashSet<>();
    /**
     * Key to the number of clears, which keeps counting after the first clear.
     */
    private final Map<String, Integer> runs = new HashMap<>();

    public static TowerData get(MinecraftServer server) {
        // Always read from the overworld's storage, so every dimension sees the same records.
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                TowerData::load, TowerData::new, NAME);
    }

    private static TowerData load(CompoundTag tag) {
        TowerData data = new TowerData();
        CompoundTag builtTag = tag.m_128469_("Built");
        for (String key : builtTag.m_128431_()) {
            data.built.put(key, builtTag.m_128451_(key));
        }
        // Cleared towers are saved as keys holding true, and only the keys are read back.
        data.cleared.addAll(tag.m_128469_("Cleared").m_128431_());
        CompoundTag runsTag = tag.m_128469_("Runs");
        for (String key : runsTag.m_128431_()) {
            data.runs.put(key, runsTag.m_128451_(key));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag builtTag = new CompoundTag();
        built.forEach(builtTag::m_128405_);
        tag.m_128365_("Built", builtTag);
        CompoundTag clearedTag = new CompoundTag();
        cleared.forEach(key -> clearedTag.m_128379_(key, true));
        tag.m_128365_("Cleared", clearedTag);
        CompoundTag runsTag = new CompoundTag();
        runs.forEach(runsTag::m_128405_);
        tag.m_128365_("Runs", runsTag);
        return tag;
    }

    public boolean isBuilt(TowerSite site) {
        return built.containsKey(site.key());
    }

    public int baseOf(TowerSite site) {
        // Integer.MIN_VALUE means the tower was never built, so check isBuilt before using the
        // result as a height.
        return built.getOrDefault(site.key(), Integer.MIN_VALUE);
    }

    public void markBuilt(TowerSite site, int baseY) {
        built.put(site.key(), baseY);
        m_77762_();
    }

    public boolean isCleared(TowerSite site) {
        return cleared.contains(site.key());
    }

    /** @return true only the first time this tower is cleared. */
    public boolean markCleared(TowerSite site) {
        // Set.add returns false for a key that is already there, but runs goes up on every call.
        // Two clears give runs 2, and the second call returns false.
        boolean first = cleared.add(site.key());
        runs.merge(site.key(), 1, Integer::sum);
        m_77762_();
        return first;
    }

    public int runsOf(TowerSite site) {
        return runs.getOrDefault(site.key(), 0);
    }

    public int builtCount() {
        return built.size();
    }

    public int clearedCount() {
        return cleared.size();
    }
}
