// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla damage types the mod tests. */
public final class DamageTypes
{
    static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    /** MAGIC */
    public static final ResourceKey<DamageType> f_268515_ = key("magic");
    /** INDIRECT_MAGIC */
    public static final ResourceKey<DamageType> f_268530_ = key("indirect_magic");
    /** THORNS */
    public static final ResourceKey<DamageType> f_268440_ = key("thorns");

    private DamageTypes()
    {
    }

    static ResourceKey<DamageType> key(String name)
    {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
    }
}
