/*
 * Attaches one VoileProgress to its holder through Forge's capability system. getCapability hands
 * out a single LazyOptional that wraps that instance, and saving and loading go straight to the
 * progress object's own NBT methods.
 */
package fr.veldelio.voile.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * Rattache un {@link VoileProgress} au joueur. Le LazyOptional n'est jamais invalidé
 * ici : l'entité coupe l'accès (invalidateCaps) et le rend (reviveCaps).
 */
public class VoileProgressProvider implements ICapabilitySerializable<CompoundTag> {

    private final VoileProgress progress = new VoileProgress();
    /**
     * Created once with the provider, and every PROGRESS lookup shares this wrapper and the
     * progress object inside it.
     */
    private final LazyOptional<IVoileProgress> lazy = LazyOptional.of(() -> progress);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // The side is ignored, and any capability other than PROGRESS gets an empty optional.
        return VoileCapabilities.PROGRESS.orEmpty(cap, lazy);
    }

    @Override
    public CompoundTag serializeNBT() {
        return progress.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        progress.deserializeNBT(tag);
    }
}
