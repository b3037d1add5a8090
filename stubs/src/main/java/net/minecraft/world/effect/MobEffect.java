// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.effect;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * A status effect. Some change an attribute while active (amount per level), some act every few
 * ticks (regeneration, poison, wither).
 */
public class MobEffect
{
    private final String name;
    private Attribute attribute;
    private UUID modifierId;
    private double amountPerLevel;
    private AttributeModifier.Operation operation;

    public MobEffect(String name)
    {
        this.name = name;
    }

    /** addAttributeModifier(attribute, uuid, amount, operation) */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation)
    {
        this.attribute = attribute;
        this.modifierId = UUID.fromString(uuid);
        this.amountPerLevel = amount;
        this.operation = operation;
        return this;
    }

    /** Stand-in: puts this effect's attribute modifier on the entity. */
    public void addModifiers(LivingEntity entity, int amplifier)
    {
        if (attribute != null) {
            AttributeInstance instance = entity.m_21051_(attribute);
            instance.m_22120_(modifierId);
            instance.m_22118_(new AttributeModifier(modifierId, name, amountPerLevel * (amplifier + 1), operation));
        }
    }

    /** Stand-in: takes this effect's attribute modifier off the entity. */
    public void removeModifiers(LivingEntity entity)
    {
        if (attribute != null) {
            entity.m_21051_(attribute).m_22120_(modifierId);
        }
    }

    /** isDurationEffectTick(duration, amplifier) */
    public boolean m_6584_(int duration, int amplifier)
    {
        int interval = switch (name) {
            case "regeneration" -> 50 >> amplifier;
            case "poison" -> 25 >> amplifier;
            case "wither" -> 40 >> amplifier;
            default -> -1;
        };
        return interval == 0 || interval > 0 && duration % interval == 0;
    }

    /** applyEffectTick(entity, amplifier) */
    public void m_6742_(LivingEntity entity, int amplifier)
    {
        switch (name) {
            case "regeneration" -> {
                if (entity.m_21223_() < entity.m_21233_()) {
                    entity.m_5634_(1.0F);
                }
            }
            case "poison" -> {
                if (entity.m_21223_() > 1.0F) {
                    entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
                }
            }
            case "wither" -> entity.m_6469_(entity.m_269291_().m_269251_(), 1.0F);
            default -> {
            }
        }
    }

    @Override
    public String toString()
    {
        return name;
    }
}
