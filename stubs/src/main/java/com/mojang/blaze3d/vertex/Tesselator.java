// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.blaze3d.vertex;

/** Holds the shared BufferBuilder; end() draws nothing. */
public class Tesselator
{
    private static final Tesselator INSTANCE = new Tesselator();

    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance() */
    public static Tesselator m_85913_()
    {
        return INSTANCE;
    }

    /** getBuilder() */
    public BufferBuilder m_85915_()
    {
        return builder;
    }

    /** end() */
    public void m_85914_()
    {
    }
}
