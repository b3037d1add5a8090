// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.renderer;

/** Gives vertex buffers per render type; the stand-in draws nothing. */
public interface MultiBufferSource
{
    class BufferSource implements MultiBufferSource
    {
        /** endBatch() */
        public void m_109911_()
        {
        }
    }
}
