/*
 * Declares capability handles for the energy and progress interfaces, registers both types when
 * Forge fires RegisterCapabilitiesEvent, and gives Optional lookups on a player.
 */
package fr.veldelio.voile.capability;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;

/** Table de capabilities Voile + helpers d'accès. */
public final class VoileCapabilities {

    /**
     * The anonymous CapabilityToken subclass lets CapabilityManager capture the generic type, and
     * the handle is usable once that type has been registered.
     */
    public static final Capability<ICursedEnergy> CURSED_ENERGY = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<IVoileProgress> PROGRESS = CapabilityManager.get(new CapabilityToken<>() {});

    private VoileCapabilities() {}

    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        event.register(ICursedEnergy.class);
        event.register(IVoileProgress.class);
    }

    /**
     * resolve() yields an empty Optional when the player carries no instance of the capability.
     */
    public static Optional<ICursedEnergy> of(Player player) {
        return player.getCapability(CURSED_ENERGY).resolve();
    }

    public static Optional<IVoileProgress> progressOf(Player player) {
        return player.getCapability(PROGRESS).resolve();
    }
}
