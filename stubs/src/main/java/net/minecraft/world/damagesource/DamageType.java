// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;

/**
 * A kind of damage: its registry key, message id and the damage type tags it belongs to (by tag
 * path, e.g. "is_fire", "bypasses_armor").
 */
public record DamageType(ResourceKey<DamageType> key, String msgId, Set<String> tags)
{
}
