// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

/** When a key mapping is active. */
public enum KeyConflictContext
{
    /** Always. */
    UNIVERSAL
    {
        @Override
        public boolean isActive()
        {
            return true;
        }
    },
    /** Only while no screen is open. */
    IN_GAME
    {
        @Override
        public boolean isActive()
        {
            return Minecraft.m_91087_().f_91080_ == null;
        }
    };

    public abstract boolean isActive();
}
