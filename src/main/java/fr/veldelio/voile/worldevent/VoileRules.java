package fr.veldelio.voile.worldevent;

import fr.veldelio.voile.weather.WeatherManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Vue d'ensemble des regles modifiees par les evenements actifs.
 * Chaque point d'application dans le jeu interroge cette facade plutot
 * que de connaitre les evenements un par un.
 */
public final class VoileRules {

    /**
     * This class only has static methods and is never instantiated.
     */
    private VoileRules() {}

    // --- Joueur ---

    /** Facteur de recuperation d'energie : meteo + FIEVRE OCCULTE. */
    public static float energyRegen() {
        float factor = WeatherManager.energyRegenFactor();
        // The weather factor is multiplied, not replaced. For example, a weather factor of 0.5
        // becomes 1.5 during FIEVRE OCCULTE.
        if (EventManager.isActive(VoileEvent.FIEVRE_OCCULTE)) factor *= 3.0F;
        return factor;
    }

    /** Plafond d'energie : la MALEDICTION LEGERE le reduit. */
    public static float maxEnergy() {
        // This is a ratio of the normal cap, not an absolute value. For example, a cap of 100
        // becomes 80.
        return EventManager.isActive(VoileEvent.MALEDICTION_LEGERE) ? 0.8F : 1.0F;
    }

    /** L'ECHO INNE (ou la meteo) rend les techniques gratuites. */
    public static boolean techniqueFree() {
        // Either source alone is enough to make techniques free.
        return EventManager.isActive(VoileEvent.ECHO_INNE)
                || fr.veldelio.voile.weather.WeatherManager.techniqueFree();
    }

    /** Les invocations de domaine sans energie, selon la meteo. */
    public static boolean domainFree() {
        return fr.veldelio.voile.weather.WeatherManager.domainFree();
    }

    /** L'EVEIL multiplie les chances de black flash. */
    public static float blackFlashChance() {
        // This multiplies the chance rather than setting it. For example, a 2% chance becomes 10%.
        return EventManager.isActive(VoileEvent.EVEIL) ? 5.0F : 1.0F;
    }

    /** Le POIDS DU MONDE alourdit les degats infliges par le joueur. */
    public static float outgoingDamage(ServerPlayer player) {
        // The same factor applies to every player while the event is active. For example, 10
        // damage becomes 15.
        return EventManager.isActive(VoileEvent.POIDS_DU_MONDE) ? 1.5F : 1.0F;
    }

    /** Facteur de degats de feu impose par la meteo. */
    public static float fireDamage() {
        return fr.veldelio.voile.weather.WeatherManager.fireDamageFactor();
    }

    /** Facteur de vie maximale sous la malediction, fourni par la meteo. */
    public static float curseHealth() {
        return fr.veldelio.voile.weather.WeatherManager.curseHealthFactor();
    }

    // --- Monde ---

    /** Multiplicateur de taux de spawn : meteo seule. */
    public static float spawnRate() {
        return fr.veldelio.voile.weather.WeatherManager.spawnFactor();
    }

    /** Multiplicateur de butin : meteo seule. */
    public static float drops() {
        return fr.veldelio.voile.weather.WeatherManager.dropFactor();
    }

    /** REDUCTION divise de moitie le cout des chunks. */
    public static float chunkCost() {
        // The cost is halved. For example, a chunk costing 100 costs 50.
        return EventManager.isActive(VoileEvent.REDUCTION) ? 0.5F : 1.0F;
    }

    /** Le chunk ouvert par la RESONANCE DE VOILE, s'il existe. */
    public static ChunkPos resonanceTarget() {
        var active = EventManager.find(VoileEvent.RESONANCE_DE_VOILE);
        // Returns null when the resonance is not active or its state has no ChunkX. ChunkZ is not
        // checked separately, so it must be written together with ChunkX.
        if (active == null || !active.state().m_128441_("ChunkX")) return null;
        return new ChunkPos(active.state().m_128451_("ChunkX"), active.state().m_128451_("ChunkZ"));
    }

    /** Le VOILE SE DECHIRE rend le voile poreux. */
    public static boolean veilPorous() {
        return EventManager.isActive(VoileEvent.LE_VOILE_SE_DECHIRE);
    }

    /** ECLAIRCIE double l'experience gagnee. */
    public static float xpRate() {
        return EventManager.isActive(VoileEvent.ECLAIRCIE) ? 2.0F : 1.0F;
    }

    /** LA FORGE ARDENTE divise de moitie le cout de forge. */
    public static float forgeCost() {
        return EventManager.isActive(VoileEvent.LA_FORGE_ARDENTE) ? 0.5F : 1.0F;
    }

    /** La MEUTE quadruple les chances d'elites. */
    public static float eliteChance() {
        // The chance is multiplied by 4. For example, 5% becomes 20%.
        return EventManager.isActive(VoileEvent.LA_MEUTE) ? 4.0F : 1.0F;
    }

    /** LA TREMPE double l'experience des outils maudits. */
    public static float cursedToolXp() {
        return EventManager.isActive(VoileEvent.LA_TREMPE) ? 2.0F : 1.0F;
    }

    /** Indique si la tempete fait tomber la foudre. */
    public static boolean stormStrikes() {
        return fr.veldelio.voile.weather.WeatherManager.stormStrikes();
    }

}
