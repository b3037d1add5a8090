// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.inventory;

/** An open container screen's server side; the stand-in keeps no slots. */
public abstract class AbstractContainerMenu
{
    /** broadcastChanges(): sends slot changes to the client; nothing to send here. */
    public void m_38946_()
    {
    }
}
