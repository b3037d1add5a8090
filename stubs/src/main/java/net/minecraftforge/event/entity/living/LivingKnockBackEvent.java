// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Posted before knockback is applied; canceling prevents it. */
public class LivingKnockBackEvent extends LivingEvent
{
    private float strength;

    public LivingKnockBackEvent(LivingEntity entity, float strength)
    {
        super(entity);
        this.strength = strength;
    }

    public float getStrength()
    {
        return strength;
    }

    public void setStrength(float strength)
    {
        this.strength = strength;
    }
}
