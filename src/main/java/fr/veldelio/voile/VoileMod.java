package fr.veldelio.voile;

import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.block.entity.VoileBlockEntities;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.fluid.VoileFluids;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.sound.VoileSounds;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Point d'entree du mod : enregistre les registres, la config et le reseau.
 */
@Mod(VoileMod.MODID)
public class VoileMod
{

    public static final String MODID = "voile";
    public static final Logger LOG = LoggerFactory.getLogger("Le Voile");

    /**
     * Runs while mods load. Listeners and registers must be attached to the mod bus here, before
     * the events they wait for are fired.
     */
    public VoileMod()
    {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);
        modBus.addListener(VoileCapabilities::onRegisterCapabilities);

        VoileEntities.TYPES.register(modBus);
        VoileBlocks.register(modBus);
        VoileBlockEntities.register(modBus);
        VoileFluids.register(modBus);
        VoileItems.register(modBus);
        VoileSounds.register(modBus);

        // COMMON config. Referencing SPEC runs the static block of VoileConfig.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, VoileConfig.SPEC);

        // Game events go to the Forge bus, which is separate from the mod bus above: the
        // @Mod.EventBusSubscriber classes are put on it, as this class has no listener of its own.
    }

    private void commonSetup(final FMLCommonSetupEvent event)
    {
        // Setup runs in parallel across mods. enqueueWork defers network registration to the main
        // thread.
        event.enqueueWork(VoileNetwork::register);
        LOG.info("Le Voile s'installe.");
    }
}
