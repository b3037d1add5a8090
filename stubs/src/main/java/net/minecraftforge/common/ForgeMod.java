// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Forge's own registry entries. */
public class ForgeMod
{
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ResourceKey.m_135788_(new ResourceLocation("attribute")), "forge");

    /** How far a player reaches entities; base 3. */
    public static final RegistryObject<Attribute> ENTITY_REACH =
            ATTRIBUTES.register("entity_reach", () -> new Attribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));

    /** Stand-in hook: StandInLoader attaches Forge's registers to the mod bus before the mod is built. */
    public static void register(IEventBus modBus)
    {
        ATTRIBUTES.register(modBus);
    }
}
