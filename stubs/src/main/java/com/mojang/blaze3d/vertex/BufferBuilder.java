// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Vertex buffer; the stand-in draws nothing. */
public class BufferBuilder implements VertexConsumer
{
    /** begin(mode, format) */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format)
    {
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z)
    {
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a)
    {
        return this;
    }

    @Override
    public void m_5752_()
    {
    }
}
