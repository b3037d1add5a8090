// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** One behaviour of a mob, run by a GoalSelector: canUse, start, tick, canContinueToUse, stop. */
public abstract class Goal
{
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse() */
    public abstract boolean m_8036_();

    /** canContinueToUse() */
    public boolean m_8045_()
    {
        return m_8036_();
    }

    /** isInterruptable() */
    public boolean m_6767_()
    {
        return true;
    }

    /**
     * requiresUpdateEveryTick(): the host ticks the other goals every other tick; the stand-in
     * ticks every running goal each tick.
     */
    public boolean m_183429_()
    {
        return false;
    }

    /** start() */
    public void m_8056_()
    {
    }

    /** stop() */
    public void m_8041_()
    {
    }

    /** tick() */
    public void m_8037_()
    {
    }

    /** setFlags(flags) */
    public void m_7021_(EnumSet<Flag> flags)
    {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    /** getFlags() */
    public EnumSet<Flag> m_7684_()
    {
        return flags;
    }

    /** The controls a goal takes: two running goals never share one. */
    public enum Flag
    {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
