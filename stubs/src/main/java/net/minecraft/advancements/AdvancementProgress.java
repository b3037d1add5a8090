// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Which criteria of one advancement a player has obtained. */
public class AdvancementProgress
{
    private final String[][] requirements;
    private final Set<String> obtained = new LinkedHashSet<>();

    public AdvancementProgress(String[][] requirements)
    {
        this.requirements = requirements;
    }

    /** isDone(): every requirement group has an obtained criterion. */
    public boolean m_8193_()
    {
        if (requirements.length == 0) {
            return false;
        }
        for (String[] group : requirements) {
            boolean any = false;
            for (String c : group) {
                any |= obtained.contains(c);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** grantProgress(criterion): true when it was not obtained before. */
    public boolean m_8196_(String criterion)
    {
        for (String[] group : requirements) {
            for (String c : group) {
                if (c.equals(criterion)) {
                    return obtained.add(criterion);
                }
            }
        }
        return false;
    }

    /** getRemainingCriteria(): a copy, so it can be iterated while granting. */
    public Iterable<String> m_8219_()
    {
        List<String> remaining = new ArrayList<>();
        for (String[] group : requirements) {
            for (String c : group) {
                if (!obtained.contains(c) && !remaining.contains(c)) {
                    remaining.add(c);
                }
            }
        }
        return remaining;
    }

    /** getCompletedCriteria() */
    public Iterable<String> m_8220_()
    {
        return new ArrayList<>(obtained);
    }
}
