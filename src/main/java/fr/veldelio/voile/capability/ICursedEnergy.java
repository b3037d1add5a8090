package fr.veldelio.voile.capability;

import net.minecraft.nbt.CompoundTag;

/**
 * Donnée d'état de l'Énergie (CE) d'un joueur. Le câblage NBT/capability est
 * dans {@link CursedEnergy} + {@code VoileCapabilities}.
 */
public interface ICursedEnergy {

    float getEnergy();

    void setEnergy(float value);

    float getMaxEnergy();

    void setMaxEnergy(float value);

    /** Consomme la CE si suffisante. Retourne true si le paiement a réussi. */
    boolean consume(float amount);

    /** Flux (Vacuum) actuellement actif ? */
    boolean isFluxActive();

    void setFluxActive(boolean active);

    long getFluxPressTick();

    void setFluxPressTick(long tick);

    /**
     * This is a game tick. CursedEnergy uses Long.MIN_VALUE for "none yet" here and on the other
     * tick getters.
     */
    long getLastHurtTick();

    void setLastHurtTick(long tick);

    long getLastBlackFlashTick();

    void setLastBlackFlashTick(long tick);

    int getBlackFlashChain();

    void setBlackFlashChain(int chain);

    int getAwakening();

    void setAwakening(int ticks);

    /**
     * Ticks left during which passive regeneration is frozen. CursedEnergy sets it on every paid
     * consume and clears it to 0 on load.
     */
    int getRegenLock();

    void setRegenLock(int ticks);

    CompoundTag serializeNBT();

    void deserializeNBT(CompoundTag tag);

    void copyFrom(ICursedEnergy other);
}
