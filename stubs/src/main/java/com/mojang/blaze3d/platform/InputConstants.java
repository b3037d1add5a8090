// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants
{
    /** Stand-in: GLFW key codes currently held (there is no window). */
    private static final Set<Integer> HELD = new HashSet<>();

    /** isKeyDown(window, key) */
    public static boolean m_84830_(long window, int key)
    {
        return HELD.contains(key);
    }

    public enum Type
    {
        KEYSYM
    }
}
