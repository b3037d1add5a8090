// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;


/** Default attribute base values of an entity type. */
public class AttributeSupplier
{
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values)
    {
        this.values = values;
    }

    /** getBaseValue(attribute): the type's value, or the attribute's default. */
    public double m_22245_(Attribute attribute)
    {
        return values.getOrDefault(attribute, attribute.m_22082_());
    }

    /** Builder: add(attribute[, value]) ... build(). */
    public static class Builder
    {
        private final Map<Attribute, Double> values = new HashMap<>();

        /** add(attribute) with its default value */
        public Builder m_22266_(Attribute attribute)
        {
            values.put(attribute, attribute.m_22082_());
            return this;
        }

        /** add(attribute, value) */
        public Builder m_22268_(Attribute attribute, double value)
        {
            values.put(attribute, value);
            return this;
        }

        /** build() */
        public AttributeSupplier m_22265_()
        {
            return new AttributeSupplier(new HashMap<>(values));
        }
    }
}
