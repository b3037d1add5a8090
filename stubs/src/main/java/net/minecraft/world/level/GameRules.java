// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** A level's game rules (boolean rules only; each starts at its default). */
public class GameRules
{
    /** RULE_MOBGRIEFING */
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true);

    private final Map<String, Boolean> values = new HashMap<>();

    /** getBoolean(key) */
    public boolean m_46207_(Key<BooleanValue> key)
    {
        return values.getOrDefault(key.id, key.defaultValue);
    }

    /** The id of a rule. */
    public static final class Key<T>
    {
        private final String id;
        private final boolean defaultValue;

        private Key(String id, boolean defaultValue)
        {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString()
        {
            return id;
        }
    }

    /** The type of a boolean rule. */
    public static class BooleanValue
    {
    }
}
