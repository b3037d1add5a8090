/*
 * Holds one player's energy pool along with the flux toggle, tick timestamps and counters. Setters
 * keep energy within the current maximum and counters non-negative, and consume debits the pool
 * and arms the regeneration lock from config. serializeNBT and copyFrom carry only energy,
 * maximum, awakening, chain and last black flash tick. deserializeNBT restores those fields and
 * resets flux, press tick, hurt tick and regen lock, so a loaded player starts a fresh session.
 */
package fr.veldelio.voile.capability;

import fr.veldelio.voile.VoileConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/** Implémentation par défaut d'{@link ICursedEnergy} — rattachée comme capability au joueur. */
public class CursedEnergy implements ICursedEnergy {

    /** Repli si la config n'est pas encore chargée (ex. très tôt au démarrage). */
    private static final float FALLBACK_MAX = 100f;

    /**
     * Reads the configured base maximum, using FALLBACK_MAX when the config getter throws
     * IllegalStateException.
     */
    private static float defaultMax() {
        try {
            return (float) ((double) VoileConfig.CFG.baseMaxEnergy.get());
        } catch (IllegalStateException notLoadedYet) {
            return FALLBACK_MAX;
        }
    }

    private float maxEnergy = defaultMax();
    /**
     * Declared after maxEnergy so that a new instance starts with a full pool.
     */
    private float energy = maxEnergy;
    private boolean fluxActive;
    /**
     * Long.MIN_VALUE marks that no tick has been recorded; deserializeNBT uses the same marker
     * when the black flash key is absent.
     */
    private long fluxPressTick = Long.MIN_VALUE;
    private long lastHurtTick = Long.MIN_VALUE;
    private long lastBlackFlashTick = Long.MIN_VALUE;
    private int blackFlashChain;
    private int awakening;
    private int regenLock;

    @Override public float getEnergy() { return energy; }

    @Override public void setEnergy(float value) { this.energy = Mth.m_14036_(value, 0f, this.maxEnergy); }

    @Override public float getMaxEnergy() { return maxEnergy; }

    /**
     * The maximum is floored at 1, and stored energy is lowered if it now exceeds it: with energy
     * 80, setMaxEnergy(50) leaves 50/50, and setMaxEnergy(0) gives a maximum of 1.
     */
    @Override public void setMaxEnergy(float value) {
        this.maxEnergy = Math.max(1f, value);
        if (energy > maxEnergy) energy = maxEnergy;
    }

    @Override
    public boolean consume(float amount) {
        // Zero or negative costs succeed without touching energy or the regen lock. With energy
        // 30, consume(40) returns false and changes nothing, while consume(20) leaves 10.
        if (amount <= 0) return true;
        if (energy < amount) return false;
        energy -= amount;
        regenLock = VoileConfig.CFG.regenLockTicks.get(); // toute dépense fige la régénération passive
        return true;
    }

    @Override public boolean isFluxActive() { return fluxActive; }

    @Override public void setFluxActive(boolean active) { this.fluxActive = active; }

    @Override public long getFluxPressTick() { return fluxPressTick; }

    @Override public void setFluxPressTick(long tick) { this.fluxPressTick = tick; }

    @Override public long getLastHurtTick() { return lastHurtTick; }

    @Override public void setLastHurtTick(long tick) { this.lastHurtTick = tick; }

    @Override public long getLastBlackFlashTick() { return lastBlackFlashTick; }

    @Override public void setLastBlackFlashTick(long tick) { this.lastBlackFlashTick = tick; }

    @Override public int getBlackFlashChain() { return blackFlashChain; }

    @Override public void setBlackFlashChain(int chain) { this.blackFlashChain = Math.max(0, chain); }

    @Override public int getAwakening() { return awakening; }

    @Override public void setAwakening(int ticks) { this.awakening = Math.max(0, ticks); }

    @Override public int getRegenLock() { return regenLock; }

    @Override public void setRegenLock(int ticks) { this.regenLock = Math.max(0, ticks); }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("Energy", energy);
        tag.m_128350_("MaxEnergy", maxEnergy);
        tag.m_128405_("Awakening", awakening);
        tag.m_128405_("Chain", blackFlashChain);
        tag.m_128356_("LastBlackFlash", lastBlackFlashTick);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // The maximum is restored first because setEnergy passes the current maximum as its upper
        // bound. If MaxEnergy is absent, the instance keeps its current maximum.
        if (tag.m_128441_("MaxEnergy")) setMaxEnergy(tag.m_128457_("MaxEnergy"));
        setEnergy(tag.m_128457_("Energy"));
        awakening = tag.m_128451_("Awakening");
        blackFlashChain = tag.m_128451_("Chain");
        lastBlackFlashTick = tag.m_128441_("LastBlackFlash") ? tag.m_128454_("LastBlackFlash") : Long.MIN_VALUE;
        // L'état d'activation n'est jamais persisté : le flux repart éteint au
        // chargement. Pareil pour le verrou : session neuve.
        fluxActive = false;
        fluxPressTick = Long.MIN_VALUE;
        lastHurtTick = Long.MIN_VALUE;
        regenLock = 0;
    }

    @Override
    public void copyFrom(ICursedEnergy other) {
        // The maximum is copied before energy for the same bounding reason as in deserializeNBT.
        // Flux state, hurt tick and regen lock stay as they are on this instance.
        setMaxEnergy(other.getMaxEnergy());
        setEnergy(other.getEnergy());
        setAwakening(other.getAwakening());
        setBlackFlashChain(other.getBlackFlashChain());
        setLastBlackFlashTick(other.getLastBlackFlashTick());
    }
}
