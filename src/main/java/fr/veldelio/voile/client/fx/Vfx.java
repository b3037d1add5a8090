/*
 * Keeps one static client-side list of short-lived effects. spawn adds an effect with the next
 * seed and first drops the oldest if 192 are already live. tick ages each effect and removes those
 * that reach their life, and live returns the same list for drawing.
 */
package fr.veldelio.voile.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side holder for live effects.
 */
public final class Vfx {

    private static final int CAP = 192;

    private static final List<Effect> LIVE = new ArrayList<>();

    /**
     * Incremented on each spawn, so every effect gets a distinct seed until the int wraps.
     */
    private static int seeds;

    private Vfx() {}

    /** A live effect. */
    public static final class Effect {
        public final byte kind;
        public final float r, g, b;
        public final Vec3 origin;
        public final Vec3 offset;
        public final float scale;
        public final int life;
        public final int seed;
        public int age;

        Effect(byte kind, int colour, Vec3 origin, Vec3 offset, float scale, int life, int seed) {
            this.kind = kind;
            // Unpacks 0xRRGGBB: 0xFF8000 gives r = 1, g ≈ 0.502 and b = 0.
            this.r = ((colour >> 16) & 0xFF) / 255f;
            this.g = ((colour >> 8) & 0xFF) / 255f;
            this.b = (colour & 0xFF) / 255f;
            this.origin = origin;
            this.offset = offset;
            this.scale = scale;
            // Life is at least 1, so t never divides by zero.
            this.life = Math.max(1, life);
            this.seed = seed;
        }

        /** Normalised progress in [0, 1] with sub-tick precision. */
        public float t(float partialTick) {
            return Math.min(1f, (age + partialTick) / life);
        }
    }

    public static void spawn(byte kind, int colour, double x, double y, double z,
                             float dx, float dy, float dz, float scale, int life) {
        if (LIVE.size() >= CAP) {
            // Evicts the oldest effect, since new ones are appended at the end.
            LIVE.remove(0);
        }
        LIVE.add(new Effect(kind, colour, new Vec3(x, y, z),
                new Vec3(dx, dy, dz), scale, life, seeds++));
    }

    public static void tick() {
        // Iterates backwards so removing an entry never skips the one after it.
        for (int i = LIVE.size() - 1; i >= 0; i--) {
            Effect e = LIVE.get(i);
            if (++e.age >= e.life) {
                LIVE.remove(i);
            }
        }
    }

    public static List<Effect> live() {
        // Returns the live list itself, not a copy.
        return LIVE;
    }

    public static void reset() {
        LIVE.clear();
    }

    /** Draw range for this client, shorter on fast graphics. */
    public static double drawRange() {
        return Minecraft.m_91087_().f_91066_.m_232060_().m_231551_() == GraphicsStatus.FAST ? 48.0 : 96.0;
    }
}
