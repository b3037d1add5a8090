/*
 * Keeps a static client-side copy of the server's weather, remaining duration and active-event
 * bitmask. onSync overwrites it, and tick counts down locally and fades the displayed intensity.
 * The render handlers read it through the getters.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.weather.VoileWeather;
import fr.veldelio.voile.worldevent.VoileEvent;

/**
 * Miroir côté client de la météo et des événements du monde.
 */
public final class WorldStateClient {

    private static VoileWeather weather = VoileWeather.AUCUNE;
    private static int remaining;
    private static long events;

    /** Durée totale de la météo en cours, fixée quand elle change. */
    private static int total = 1;

    /** Intensité affichée (0..1), lissée. */
    private static float blend;

    private WorldStateClient() {}

    /**
     * A resync of the same weather keeps the larger total. For example, total 400 resynced with
     * 300 ticks stays 400. A new weather resets total to its ticks, with a minimum of 1.
     */
    public static void onSync(byte index, int ticks, long mask) {
        VoileWeather incoming = VoileWeather.byIndex(index);
        if (incoming != weather) {
            total = Math.max(1, ticks);
        } else {
            total = Math.max(total, ticks);
        }
        weather = incoming;
        remaining = ticks;
        events = mask;
    }

    /**
     * Also zeroes blend, so the effects vanish at once instead of fading out.
     */
    public static void reset() {
        weather = VoileWeather.AUCUNE;
        remaining = 0;
        total = 1;
        events = 0L;
        blend = 0.0F;
    }

    /** Appelé à chaque tick client pour lisser l'intensité et décompter localement. */
    public static void tick() {
        if (remaining > 0) {
            remaining--;
        }
        // Weather expires locally when its countdown ends, even without a new sync.
        if (remaining <= 0) {
            weather = VoileWeather.AUCUNE;
        }
        float target = weather.active() ? 1.0F : 0.0F;
        // Moves 0.02 per tick toward the target, so a full fade takes 50 ticks. The clamp absorbs
        // overshoot.
        blend += Math.signum(target - blend) * 0.02F;
        blend = Math.max(0.0F, Math.min(1.0F, blend));
    }

    public static VoileWeather weather() {
        return weather;
    }

    public static int remaining() {
        return remaining;
    }

    public static int total() {
        return Math.max(1, total);
    }

    public static float intensity() {
        return blend;
    }

    public static boolean isActive(VoileEvent event) {
        int index = event.ordinal();
        // Ordinals of 64 or above report false, because Java would otherwise wrap the shift
        // distance.
        return index < Long.SIZE && (events & (1L << index)) != 0L;
    }

    public static boolean anyEvent() {
        return events != 0L;
    }
}
