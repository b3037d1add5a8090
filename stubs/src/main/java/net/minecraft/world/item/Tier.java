// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

/** A tool material. */
public interface Tier
{
    /** getUses(): durability of tools of this tier. */
    int m_6609_();

    /** getAttackDamageBonus() */
    float m_6631_();
}
