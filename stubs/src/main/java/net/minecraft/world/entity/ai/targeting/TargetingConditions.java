// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;

/** Whether an attacker may pick a target: alive, not itself, attackable, within range if one is set. */
public class TargetingConditions
{
    /** DEFAULT: combat conditions, no range. */
    public static final TargetingConditions f_26872_ = new TargetingConditions(-1.0);

    private final double range;

    private TargetingConditions(double range)
    {
        this.range = range;
    }

    /** range(range): the same conditions with a range. */
    public TargetingConditions m_26883_(double range)
    {
        return new TargetingConditions(range);
    }

    /** test(attacker, target) */
    public boolean m_26885_(LivingEntity attacker, LivingEntity target)
    {
        if (attacker == target || !target.m_142066_()) {
            return false;
        }
        if (attacker != null) {
            if (!attacker.m_6779_(target)) {
                return false;
            }
            if (range > 0.0 && attacker.m_20280_(target) > range * range) {
                return false;
            }
        }
        return true;
    }
}
