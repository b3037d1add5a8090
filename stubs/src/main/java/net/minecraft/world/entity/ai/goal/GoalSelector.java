// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Runs a mob's goals each tick: running goals that can no longer continue stop; goals that can be
 * used start when their flags are free or held by a lower-priority (higher number) interruptible
 * goal; then every running goal ticks.
 */
public class GoalSelector
{
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locks = new EnumMap<>(Goal.Flag.class);

    /** addGoal(priority, goal) */
    public void m_25352_(int priority, Goal goal)
    {
        goals.add(new Entry(priority, goal));
    }

    /** removeAllGoals(filter) */
    public void m_262460_(Predicate<Goal> filter)
    {
        for (Entry e : new ArrayList<>(goals)) {
            if (filter.test(e.goal)) {
                if (e.running) {
                    stop(e);
                }
                goals.remove(e);
            }
        }
    }

    /** Stand-in (tick): one step of goal selection and ticking. */
    public void tick()
    {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running && !e.goal.m_8045_()) {
                stop(e);
            }
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (!e.running && free(e) && e.goal.m_8036_()) {
                for (Goal.Flag flag : e.goal.m_7684_()) {
                    Entry holder = locks.get(flag);
                    if (holder != null && holder.running) {
                        stop(holder);
                    }
                    locks.put(flag, e);
                }
                e.running = true;
                e.goal.m_8056_();
            }
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running) {
                e.goal.m_8037_();
            }
        }
    }

    private boolean free(Entry e)
    {
        for (Goal.Flag flag : e.goal.m_7684_()) {
            Entry holder = locks.get(flag);
            if (holder != null && holder.running && (holder.priority <= e.priority || !holder.goal.m_6767_())) {
                return false;
            }
        }
        return true;
    }

    private void stop(Entry e)
    {
        e.running = false;
        e.goal.m_8041_();
        locks.values().removeIf(holder -> holder == e);
    }

    private static final class Entry
    {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal)
        {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
