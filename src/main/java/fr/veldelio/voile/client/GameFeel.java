package fr.veldelio.voile.client;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side combat feedback, all of it decaying per tick:
 *
 *   - **Punch**: a camera pulse — the view nods down and rolls a hair — scaled by the blow.
 *   - **Hit marker**: a crosshair mark held for a few ticks, longer for heavy hits.
 *   - **FOV kick**: a brief widening or narrowing of the field of view.
 *   - **Bar flash**: a flash on the bar when it is spent from.
 *
 *  The camera handlers only add deltas to the event's own angles and FOV, never reading the
 *  player's view back in, so the effect cannot feed on itself. */
@Mod.EventBusSubscriber(modid = "voile", value = Dist.CLIENT)
public final class GameFeel {

    private GameFeel() {}

    // ---- state -------------------------------------------------------------------------------

    private static float punch, punchPrev;
    /**
     * Each effect keeps this tick's and last tick's value so the camera handlers can interpolate
     * between them by partialTick.
     */
    private static float fovKick, fovKickPrev;
    private static int hitMarker;
    private static boolean hitMarkerHeavy;
    private static float barFlash;

    // ---- inputs ------------------------------------------------------------------------------

    /** One feedback event: {@code kind} picks the effect, {@code power} scales the punch where it applies. */
    public static void onJuice(byte kind, float power, double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        switch (kind) {
            case 0 -> {
                // Taking the max means a weaker event never cuts short a stronger one that is
                // still decaying.
                punch = Math.max(punch, 0.55f * power);
                marker(false);
            }
            case 1 -> {
                punch = Math.max(punch, 0.35f * power);
                marker(true);
                if (mc.f_91073_ != null)
                    mc.f_91073_.m_7785_(x, y, z, SoundEvents.f_12313_,
                            SoundSource.PLAYERS, 0.5f, 1.7f, false);
            }
            case 2 -> {
                punch = Math.max(punch, 2.2f); // that one's a jolt, not a bump
                fovKick = Math.max(fovKick, 14f);
            }
            case 3 -> {
                punch = Math.max(punch, 1.6f);
                fovKick = Math.max(fovKick, 9f);
            }
            case 4 -> {
                punch = Math.max(punch, 1.2f);
                // Math.min keeps the most negative value, so a narrowing overrides a widening that
                // is still running.
                fovKick = Math.min(fovKick, -6f); // a narrowing kick
            }
            case 5 -> punch = Math.max(punch, 0.8f * power);
            case 6 -> fovKick = Math.max(fovKick, 5f);
            default -> {}
        }
    }

    /** Flashes the bar, brighter for a larger spent fraction. */
    public static void onSpend(float fraction) {
        // The fraction is multiplied by 4 and clamped: a quarter or more gives a full flash, and
        // 0.1 gives 0.4.
        barFlash = Math.max(barFlash, Mth.m_14036_(fraction * 4f, 0f, 1f));
    }

    private static void marker(boolean heavy) {
        // A new marker restarts the timer instead of taking the max, so a light hit replaces a
        // heavy marker that is still showing.
        hitMarker = heavy ? 10 : 6;
        hitMarkerHeavy = heavy;
    }

    // ---- per-tick decay ----------------------------------------------------------------------

    public static void tick() {
        punchPrev = punch;
        fovKickPrev = fovKick;
        // The decay is geometric. A punch of 2.2 drops under 0.01 after 17 ticks (2.2 × 0.72^17 ≈
        // 0.008) and then snaps to zero.
        punch *= 0.72f;
        if (punch < 0.01f) punch = 0f;
        fovKick *= 0.80f;
        // The abs lets a negative, narrowing kick snap to zero as well.
        if (Math.abs(fovKick) < 0.05f) fovKick = 0f;
        if (hitMarker > 0) hitMarker--;
        barFlash *= 0.82f;
        if (barFlash < 0.01f) barFlash = 0f;
    }

    /** Clears all running feedback. */
    public static void reset() {
        punch = punchPrev = fovKick = fovKickPrev = 0f;
        hitMarker = 0;
        barFlash = 0f;
    }

    // ---- queries for the renderers -----------------------------------------------------------

    public static boolean hasMarker() { return hitMarker > 0; }

    public static boolean markerHeavy() { return hitMarkerHeavy; }

    /** 1 → 0 as the marker expires, smooth across frames. */
    public static float markerFade(float partialTick) {
        // This always divides by 6, so a heavy marker (10) stays fully opaque until fewer than 6
        // ticks remain.
        return Mth.m_14036_((hitMarker - partialTick) / 6f, 0f, 1f);
    }

    public static float barFlash() { return barFlash; }

    // ---- the camera --------------------------------------------------------------------------

    /** Adds the punch as deltas to {@code event.getPitch()}/{@code getRoll()} rather than reading the
     *  player's view angles, so the effect never compounds with itself. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float f = Mth.m_14179_((float) event.getPartialTick(), punchPrev, punch);
        if (f <= 0.001f) return;
        double t = System.nanoTime() * 1e-8; // the jitter's clock, without a field
        float k = f * f;                                        // decay by squaring: settles fast, lingers faint
        // Both angles scale with k = f². For example, a punch of 2.2 gives k = 4.84: the pitch
        // drops 9.2 and the roll swings up to ±11.6.
        event.setPitch(event.getPitch() - (float) (k * 1.9d));  // nod down — the blow lands ahead
        event.setRoll(event.getRoll() + (float) (Math.sin(t * 2.7d) * k * 2.4d)); // a hair of roll, not a seizure
    }

    /** Adds exactly this frame's kick to the FOV — an additive delta, never proportional to the
     *  incoming FOV. */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float k = Mth.m_14179_((float) event.getPartialTick(), fovKickPrev, fovKick);
        // The 0.05 cut-off matches the snap-to-zero threshold in tick(), so a fading kick stops
        // touching the FOV at the point it is cleared.
        if (Math.abs(k) <= 0.05f) return;
        event.setFOV(event.getFOV() + k);
    }
}
