// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Receives vertices; the stand-in draws nothing. */
public interface VertexConsumer
{
    /** vertex(matrix, x, y, z) */
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    /** color(r, g, b, a) */
    VertexConsumer m_85950_(float r, float g, float b, float a);

    /** endVertex() */
    void m_5752_();
}
