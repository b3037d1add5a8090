/*
 * Attaches one CursedEnergy to its holder through Forge's capability system. getCapability hands
 * out a single LazyOptional that wraps that instance. Saving and loading go straight to the
 * energy's own NBT methods, so the saved tag is exactly the energy's own tag.
 */
package fr.veldelio.voile.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * Rattache une {@link CursedEnergy} au joueur. Le LazyOptional n'est jamais invalidé
 * ici : l'entité coupe l'accès (invalidateCaps) et le rend (reviveCaps).
 */
public class CursedEnergyProvider implements ICapabilitySerializable<CompoundTag> {

    private final CursedEnergy energy = new CursedEnergy();
    /**
     * Built once, so every lookup returns the same wrapper around the same energy object.
     */
    private final LazyOptional<ICursedEnergy> lazy = LazyOptional.of(() -> energy);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // The side is ignored, and any capability other than CURSED_ENERGY gets an empty optional.
        return VoileCapabilities.CURSED_ENERGY.orEmpty(cap, lazy);
    }

    @Override
    public CompoundTag serializeNBT() {
        return energy.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        energy.deserializeNBT(tag);
    }
}
