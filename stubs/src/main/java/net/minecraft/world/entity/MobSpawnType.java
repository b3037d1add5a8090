// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

/** Why a mob was spawned. */
public enum MobSpawnType
{
    NATURAL,
    STRUCTURE,
    MOB_SUMMONED,
    SPAWN_EGG,
    EVENT
}
