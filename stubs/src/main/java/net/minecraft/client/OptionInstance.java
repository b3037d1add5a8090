// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client;

/** One option value. */
public class OptionInstance<T>
{
    private T value;

    public OptionInstance(T value)
    {
        this.value = value;
    }

    /** get() */
    public T m_231551_()
    {
        return value;
    }
}
