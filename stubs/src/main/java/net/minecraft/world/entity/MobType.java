// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

/** Creature kind, used by some enchantments. */
public class MobType
{
    public static final MobType f_21640_ = new MobType();
    public static final MobType f_21641_ = new MobType();
}
