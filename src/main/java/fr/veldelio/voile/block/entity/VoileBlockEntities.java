/*
 * Registers the four block entity types of the "voile" namespace through a Forge DeferredRegister,
 * each pairing an Ame constructor with its block from VoileBlocks. register must be handed the
 * event bus for the suppliers to run. Each supplier calls a VoileBlocks get, so the blocks must
 * already be registered when it runs.
 */
package fr.veldelio.voile.block.entity;

import fr.veldelio.voile.block.VoileBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class VoileBlockEntities {

    /**
     * Each name given to TYPES.register here becomes the registry path under "voile".
     */
    public static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "voile");

    private VoileBlockEntities() {
    }

    /**
     * EtabliBlock.Ame passes ETABLI.get() to its super constructor, so this entry and that class
     * must stay paired, and likewise for PILIER.
     */
    public static final RegistryObject<BlockEntityType<EtabliBlock.Ame>> ETABLI =
            TYPES.register("etabli_de_creation",
                    () -> BlockEntityType.Builder.m_155273_(EtabliBlock.Ame::new, VoileBlocks.ETABLI.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<AutelBlock.Ame>> AUTEL =
            TYPES.register("autel_de_domaine",
                    () -> BlockEntityType.Builder.m_155273_(AutelBlock.Ame::new, VoileBlocks.AUTEL.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<BrasierBlock.Ame>> BRASIER =
            TYPES.register("brasier_du_voile",
                    () -> BlockEntityType.Builder.m_155273_(BrasierBlock.Ame::new, VoileBlocks.BRASIER.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<PilierBlock.Ame>> PILIER =
            TYPES.register("pilier_resonant",
                    () -> BlockEntityType.Builder.m_155273_(PilierBlock.Ame::new, VoileBlocks.PILIER.get()).m_58966_(null));

    /**
     * Hands TYPES to the given bus so the suppliers above run during registration.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
