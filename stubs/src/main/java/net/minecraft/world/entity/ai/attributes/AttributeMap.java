// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

/** The attribute instances of one entity, made on first use from its type's defaults. */
public class AttributeMap
{
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier)
    {
        this.supplier = supplier;
    }

    /** getInstance(attribute) */
    public AttributeInstance m_22146_(Attribute attribute)
    {
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a,
                supplier != null ? supplier.m_22245_(a) : a.m_22082_()));
    }

    /** getValue(attribute) */
    public double m_22181_(Attribute attribute)
    {
        return m_22146_(attribute).m_22135_();
    }
}
