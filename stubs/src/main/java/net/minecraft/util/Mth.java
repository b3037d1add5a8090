// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.util;

/** Small math helpers. */
public class Mth
{
    /** sin(radians) */
    public static float m_14031_(float value)
    {
        return (float) Math.sin(value);
    }

    /** cos(radians) */
    public static float m_14089_(float value)
    {
        return (float) Math.cos(value);
    }

    /** floor(value) */
    public static int m_14107_(double value)
    {
        return (int) Math.floor(value);
    }

    /** floor(value) */
    public static int m_14143_(float value)
    {
        return (int) Math.floor(value);
    }

    /** clamp(value, min, max) */
    public static int m_14045_(int value, int min, int max)
    {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(value, min, max) */
    public static float m_14036_(float value, float min, float max)
    {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(value, min, max) */
    public static double m_14008_(double value, double min, double max)
    {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(delta, start, end) */
    public static float m_14179_(float delta, float start, float end)
    {
        return start + delta * (end - start);
    }

    /** rotLerp(delta, start, end): angle lerp in degrees along the shorter way. */
    public static float m_14189_(float delta, float start, float end)
    {
        return start + delta * wrapDegrees(end - start);
    }

    private static float wrapDegrees(float degrees)
    {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }
}
