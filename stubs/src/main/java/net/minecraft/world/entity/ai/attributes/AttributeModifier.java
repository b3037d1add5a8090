// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A change to an attribute's value: an amount, applied by an operation, identified by a UUID. */
public class AttributeModifier
{
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation)
    {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** getId() */
    public UUID m_22209_()
    {
        return id;
    }

    /** getAmount() */
    public double m_22218_()
    {
        return amount;
    }

    /** getOperation() */
    public Operation m_22217_()
    {
        return operation;
    }

    /** How the amount is applied: added to the base, base multiplier, or total multiplier. */
    public enum Operation
    {
        ADDITION,
        MULTIPLY_BASE,
        MULTIPLY_TOTAL
    }
}
