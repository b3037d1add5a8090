package fr.veldelio.voile.worldevent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Every place in the overworld someone died, remembered for a while.
 */
public final class DeathLog {

    /**
     * 6,000 ticks at 20 ticks a second.
     */
    private static final long MEMORY = 6_000L; // five minutes
    private static final int CAP = 200;

    private record Entry(BlockPos pos, long time) {}

    private static final List<Entry> ENTRIES = new ArrayList<>();

    private DeathLog() {}

    public static void record(BlockPos pos, long gameTime) {
        // At the cap the oldest entry is dropped, shifting the rest down one.
        if (ENTRIES.size() >= CAP) ENTRIES.remove(0);
        ENTRIES.add(new Entry(pos.m_7949_(), gameTime));
    }

    /** The deaths still inside the window, with the old ones let go of. */
    public static List<BlockPos> recent(long gameTime) {
        List<BlockPos> out = new ArrayList<>();
        Iterator<Entry> it = ENTRIES.iterator();
        while (it.hasNext()) {
            var e = it.next();
            // Expired entries are pruned only here; an entry exactly MEMORY ticks old is still
            // kept.
            if (gameTime - e.time() > MEMORY) it.remove();
            else out.add(e.pos());
        }
        return out;
    }

    public static void clear() {
        ENTRIES.clear();
    }
}
