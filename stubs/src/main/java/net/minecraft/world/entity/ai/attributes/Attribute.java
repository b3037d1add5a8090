// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A numeric property of living entities, with a default and a range. */
public class Attribute
{
    /** Every attribute by its description id (the name entities save their base values under). */
    private static final Map<String, Attribute> BY_ID = new ConcurrentHashMap<>();

    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max)
    {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        BY_ID.put(descriptionId, this);
    }

    /** Stand-in: the attribute of that description id, or null. */
    static Attribute byId(String descriptionId)
    {
        return BY_ID.get(descriptionId);
    }

    /** getDefaultValue() */
    public double m_22082_()
    {
        return defaultValue;
    }

    /** sanitizeValue(value) */
    public double m_6740_(double value)
    {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString()
    {
        return descriptionId;
    }
}
