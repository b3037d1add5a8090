// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Damage type tags the mod tests. Which damage types belong to a tag is up to DamageSource.is(tag). */
public class DamageTypeTags
{
    private static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    /** IS_FIRE */
    public static final TagKey<DamageType> f_268745_ = TagKey.m_203882_(DAMAGE_TYPE, new ResourceLocation("is_fire"));
    /** IS_PROJECTILE */
    public static final TagKey<DamageType> f_268490_ = TagKey.m_203882_(DAMAGE_TYPE, new ResourceLocation("is_projectile"));
    /** BYPASSES_INVULNERABILITY */
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(DAMAGE_TYPE, new ResourceLocation("bypasses_invulnerability"));
}
