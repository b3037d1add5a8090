// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** One attribute of one entity: base value plus modifiers. */
public class AttributeInstance
{
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue)
    {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** getAttribute() */
    public Attribute m_22099_()
    {
        return attribute;
    }

    /** getBaseValue() */
    public double m_22115_()
    {
        return baseValue;
    }

    /** setBaseValue(value) */
    public void m_22100_(double value)
    {
        this.baseValue = value;
    }

    /** getModifier(id) */
    public AttributeModifier m_22111_(UUID id)
    {
        return modifiers.get(id);
    }

    /** addTransientModifier(modifier) */
    public void m_22118_(AttributeModifier modifier)
    {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** removeModifier(id) */
    public void m_22120_(UUID id)
    {
        modifiers.remove(id);
    }

    /** getValue(): base, plus additions, times (1 + base multipliers), times each total multiplier. */
    public double m_22135_()
    {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) {
                value += m.m_22218_();
            }
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                result += value * m.m_22218_();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                result *= 1.0 + m.m_22218_();
            }
        }
        return attribute.m_6740_(result);
    }
}
