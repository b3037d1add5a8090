/*
 * Holds values pushed by the server and times two client effects: an 18-tick Black Flash sequence
 * and a countdown window. onSync and onBlackFlash take incoming events. tick must run once per
 * client tick to advance both counters, play the impact sound once and end desaturation.
 * flashBlack, flashRed and shake read the same counter plus a partial tick to give render-time
 * intensities. reset stops the sequence and makes the next sync reseed the displayed value.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.sound.VoileSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Côté client : état synchronisé (énergie, éveil, flux), chronométrage des
 * animations de Frappe Noire et de la barre de Fenêtre.
 */
public final class ClientState {

    /**
     * Length of a sequence in ticks; bfTicks counts down from it, so age = SEQUENCE - bfTicks runs
     * from 0 to 17.
     */
    private static final int SEQUENCE = 18;
    private static final int SILENCE = 4; // délai du silence avant le son
    public static int windowTicks;
    /**
     * Kept at 1 or more so a ratio of windowTicks to windowTotal cannot divide by zero.
     */
    public static int windowTotal;

    /** Valeurs poussées par le serveur. */
    public static float energy;
    public static float maxEnergy = 100f;
    /** Affichage lissé pour une barre qui "coule" au lieu d'un à-coup. */
    public static float displayed;
    public static int awakening;
    public static boolean flux;

    private static int bfTicks;
    private static int bfChain;
    private static boolean bfSelf;
    private static boolean bfSoundPlayed;
    private static double bfX, bfY, bfZ;
    private static boolean shaderActive;
    private static boolean initialized;

    private ClientState() {}

    public static void onSync(float e, float max, int aw, boolean fl) {
        float before = energy;
        energy = e;
        // Clamped to at least 1 so the spent fraction below never divides by zero.
        maxEnergy = Math.max(1f, max);
        awakening = aw;
        flux = fl;
        // The first sync after a reset only seeds displayed, so no spend feedback fires on stale
        // data.
        if (!initialized) {
            initialized = true;
            displayed = e;
            return;
        }
        // Un saignement notable de la jauge = un pouvoir payé : on la frappe.
        float spent = (before - e) / maxEnergy;
        if (spent > 0.03f) GameFeel.onSpend(spent);
    }

    public static void onBlackFlash(double x, double y, double z, int attackerId, int chain) {
        Minecraft mc = Minecraft.m_91087_();
        bfX = x; bfY = y; bfZ = z;
        bfChain = chain;
        // bfSelf is true only when that field is non-null and its id equals attackerId; it picks
        // the stronger values in every curve and sound below.
        bfSelf = mc.f_91074_ != null && mc.f_91074_.m_19879_() == attackerId;
        bfTicks = SEQUENCE;
        bfSoundPlayed = false;
        if (bfSelf) enableDesaturate();
    }

    public static void openWindow(int ticks) {
        windowTicks = ticks;
        windowTotal = Math.max(1, ticks);
    }

    public static void closeWindow() {
        windowTicks = 0;
    }

    public static void tick() {
        displayed = Mth.m_14179_(0.35f, displayed, energy);
        if (windowTicks > 0) windowTicks--;
        if (bfTicks <= 0) return;
        int age = SEQUENCE - bfTicks;
        BlackFlashFx.tick(age, bfX, bfY, bfZ, bfSelf, bfChain);
        // bfSoundPlayed limits the sound to the first tick where age reaches SILENCE, once per
        // sequence.
        if (!bfSoundPlayed && age >= SILENCE) {
            playImpact();
            bfSoundPlayed = true;
        }
        // Desaturation ends at age 9, early in the sequence; repeated calls are harmless because
        // disableDesaturate returns when shaderActive is false.
        if (age >= 9) disableDesaturate();
        bfTicks--;
        if (bfTicks <= 0) disableDesaturate();
    }

    /** Oublie les animations en cours. */
    public static void reset() {
        bfTicks = 0;
        bfSoundPlayed = false;
        initialized = false;
        windowTicks = 0;
        disableDesaturate();
    }

    public static boolean isFlashing() {
        return bfTicks > 0;
    }

    private static float elapsed(float partialTick) {
        // The partial tick makes the curves move smoothly between ticks.
        return SEQUENCE - bfTicks + partialTick;
    }

    /** Fondu au noir : maintenu jusqu'à l'impact, puis s'estompe. */
    public static float flashBlack(float partialTick) {
        if (bfTicks <= 0) return 0f;
        float age = elapsed(partialTick);
        float peak = bfSelf ? 0.82f : 0.34f;
        // Example for bfSelf: age 7 gives t = 0.5 and 0.82 * 0.25 = 0.205; from age 10 the result
        // is 0.
        if (age <= 4f) return peak;
        float t = (age - 4f) / 6f;
        if (t >= 1f) return 0f;
        return peak * (1f - t) * (1f - t);
    }

    /** Contre-champ rouge juste après le noir. */
    public static float flashRed(float partialTick) {
        if (bfTicks <= 0) return 0f;
        float age = elapsed(partialTick);
        if (age < 4f) return 0f;
        // Red fades linearly between ages 4 and 8, starting as the black hold ends.
        float t = (age - 4f) / 4f;
        if (t >= 1f) return 0f;
        float strength = bfSelf ? 0.38f : 0.15f;
        return strength * (1f - t);
    }

    /** Impulsion de caméra autour de l'impact. */
    public static float shake(float partialTick) {
        if (bfTicks <= 0) return 0f;
        float age = elapsed(partialTick);
        float base = bfSelf ? 1.6f : 0.55f;
        float t = age / SEQUENCE;
        float decay = (1f - t) * (1f - t);
        // Example for bfSelf at age 4: t = 0.222, decay = 0.605, so 1.6 * 0.605 * 1.7 = 1.65.
        float impact = (age >= 4f && age < 8f) ? 1.7f : 1f;
        return base * decay * impact;
    }

    private static void playImpact() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Without a level nothing plays, but tick still marks the sound as played.
        if (level == null) return;
        level.m_7785_(bfX, bfY, bfZ, VoileSounds.COUP_NOIR.get(), SoundSource.PLAYERS,
                bfSelf ? 1.6f : 1.0f, 1.0f, false);
        level.m_7785_(bfX, bfY, bfZ, SoundEvents.f_215771_, SoundSource.PLAYERS,
                bfSelf ? 0.55f : 0.35f, 0.5f, false);
        level.m_7785_(bfX, bfY, bfZ, SoundEvents.f_11668_, SoundSource.PLAYERS,
                bfSelf ? 0.35f : 0.2f, Math.min(2.0f, 1.6f + 0.1f * bfChain), false);
    }

    // --- désaturation (shader vanilla, best-effort) ---

    private static void enableDesaturate() {
        Minecraft mc = Minecraft.m_91087_();
        try {
            // shaderActive is set only when this class loads the effect, so disableDesaturate acts
            // only on an effect set here; any throw leaves it false.
            if (mc.f_91063_.m_109149_() == null) {
                mc.f_91063_.m_109128_(new ResourceLocation("shaders/post/desaturate.json"));
                shaderActive = true;
            }
        } catch (Throwable t) {
            shaderActive = false;
        }
    }

    private static void disableDesaturate() {
        if (!shaderActive) return;
        // Cleared before the call so a throw still leaves the flag off.
        shaderActive = false;
        try {
            Minecraft.m_91087_().f_91063_.m_109086_();
        } catch (Throwable ignored) {
        }
    }
}
