// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.renderer;

public class RenderBuffers
{
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** bufferSource() */
    public MultiBufferSource.BufferSource m_110104_()
    {
        return bufferSource;
    }
}
