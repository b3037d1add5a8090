// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.renderer;

/** A named render layer. */
public class RenderType
{
    private static final RenderType TRANSLUCENT = new RenderType("translucent");

    private final String name;

    private RenderType(String name)
    {
        this.name = name;
    }

    /** translucent() */
    public static RenderType m_110466_()
    {
        return TRANSLUCENT;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
