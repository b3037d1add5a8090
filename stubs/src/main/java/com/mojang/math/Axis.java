// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the rotation of an angle around it. */
@FunctionalInterface
public interface Axis
{
    /** XP */
    Axis f_252529_ = rad -> new Quaternionf().rotationX(rad);
    /** YP */
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);
    /** ZP */
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees(degrees) */
    default Quaternionf m_252977_(float degrees)
    {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
