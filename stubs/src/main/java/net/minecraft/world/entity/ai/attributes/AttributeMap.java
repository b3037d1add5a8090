// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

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

    /** save(): the base value of each attribute (transient modifiers are not saved). */
    public ListTag m_22180_()
    {
        ListTag list = new ListTag();
        for (AttributeInstance instance : instances.values()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", instance.m_22099_().toString());
            tag.m_128347_("Base", instance.m_22115_());
            list.add(tag);
        }
        return list;
    }

    /** load(list): the saved base values. */
    public void m_22168_(ListTag list)
    {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            Attribute attribute = Attribute.byId(tag.m_128461_("Name"));
            if (attribute != null) {
                m_22146_(attribute).m_22100_(tag.m_128459_("Base"));
            }
        }
    }
}
