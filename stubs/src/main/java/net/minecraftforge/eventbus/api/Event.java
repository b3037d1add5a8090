// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.eventbus.api;

/** Base of every event. Cancellation is a plain flag; the poster decides what a canceled event means. */
public class Event
{
    private boolean canceled;

    public Event()
    {
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public void setCanceled(boolean cancel)
    {
        this.canceled = cancel;
    }
}
